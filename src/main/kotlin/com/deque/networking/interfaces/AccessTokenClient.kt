/*
 * Sends Axe DevTools scan operations to a backend through a Retrofit-built
 * AxeDevToolsAccessTokenInterface with gzip enabled. Each operation except the health check passes
 * the access token's auth header, which is null when the client was built without a token.
 * Operations on a stored result split its AxeDevToolsResultKey into user id, package name and
 * result id. Most calls return the interface's Result unchanged; getResult and postResult rebuild
 * theirs.
 */
package com.deque.networking.interfaces

import com.deque.axe.android.AxeResult
import com.deque.networking.models.DequeRetrofitBuilder
import com.deque.networking.models.auth.AccessToken
import com.deque.networking.models.devtools.AxeDevToolsAccessTokenInterface
import com.deque.networking.models.devtools.serializable.AxeDevToolsResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.HealthCheck
import com.deque.networking.models.devtools.serializable.UserInfo

/**
 * Axe DevTools networking implementation using an [AccessToken] for authentication.
 * @param authSource [AccessToken] to be used in the network request
 * @param backendUrl Axe DevTools Mobile backend URL.
 */
public class AccessTokenClient(
    authSource: AccessToken?,
    backendUrl: String
) : AxeDevToolsClient(authSource) {

    /**
     * Requires a non-null token and uses the fixed default backend URL.
     */
    public constructor(
        authSource: AccessToken
    ) : this(authSource, "https://mobile-backend.example")

    /**
     * Built once at construction from backendUrl and shared by every request this client makes.
     */
    private val accessTokenInterface = DequeRetrofitBuilder(backendUrl)
        .gzip()
        .client(AxeDevToolsAccessTokenInterface::class.java)

    /**
     * On success the response body is paired with the requested key, so the caller gets a result
     * tied to the key it asked for; on failure the original exception is carried over into a new
     * failure.
     */
    override suspend fun getResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<AxeDevToolsResult> =
        accessTokenInterface.getAxeDevToolsResultAxe(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId
        ).let { result ->
            result.getOrNull()?.let { Result.success(AxeDevToolsResult(it, axeDevToolsResultKey)) }
                ?: Result.failure(result.exceptionOrNull()!!)
        }

    /**
     * The returned key identifies the uploaded result and is what the key-based methods below
     * expect.
     */
    override suspend fun postResult(axeResult: AxeResult): Result<AxeDevToolsResultKey> =
        accessTokenInterface.uploadResult(authSource?.authHeader, axeResult).let { result ->
            result.getOrNull()?.let { Result.success(it) }
                ?: Result.failure(result.exceptionOrNull()!!)
        }

    override suspend fun deleteResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<Unit> =
        accessTokenInterface.deleteResult(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId
        )

    /**
     * Because tags is a Set, the request never carries the same tag twice.
     */
    override suspend fun tag(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        tags: Set<String>
    ): Result<AxeDevToolsResultKey> =
        accessTokenInterface.postAxeDevToolsResultTag(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId,
            tags
        )

    override suspend fun setScanName(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        scanName: String
    ): Result<AxeDevToolsResultSummaryResponse> =
        accessTokenInterface.setScanName(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId,
            scanName
        )

    override suspend fun getUserInfo(): Result<UserInfo> =
        accessTokenInterface.getUserInfo(authSource?.authHeader)

    /**
     * Unlike the other calls, this request carries no auth header.
     */
    override suspend fun getHealthCheck(): Result<HealthCheck> =
        accessTokenInterface.getHealthCheck()
}
