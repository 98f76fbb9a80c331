/*
 * Implements the result-service client over an API key by forwarding each call to a gzip-enabled
 * Retrofit interface for the given backend URL. Most calls pass the key's auth header, which is
 * null when there is no auth source. Calls that name a stored result split the
 * AxeDevToolsResultKey into user id, package name and result id. getResult and postResult unwrap
 * and rebuild the returned Result; the other methods return the interface's Result unchanged.
 */
package com.deque.networking.interfaces

import com.deque.networking.models.DequeRetrofitBuilder
import com.deque.networking.models.auth.ApiKey
import com.deque.networking.models.devtools.AxeDevToolsApiKeyInterface
import com.deque.networking.models.devtools.serializable.AxeDevToolsResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.HealthCheck
import com.deque.networking.models.devtools.serializable.UserInfo

class ApiKeyClient @JvmOverloads constructor(
    authSource: ApiKey,
    backendUrl: String = "https://api-service.example",
) : AxeDevToolsClient(authSource = authSource) {
    /**
     * Built once in the constructor, so every call from this client goes to the same backendUrl.
     */
    private val apiKeyInterface: AxeDevToolsApiKeyInterface = DequeRetrofitBuilder(backendUrl)
        .gzip()
        .client(AxeDevToolsApiKeyInterface::class.java)

    override suspend fun getResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<AxeDevToolsResult> {
        val result = apiKeyInterface.getAxeDevToolsResultAxe(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId
        )
        // On success, the raw response is wrapped together with the key that requested it. On
        // failure, the exception from the interface is passed on unchanged.
        return result.getOrNull()?.let {
            Result.success(AxeDevToolsResult(it, axeDevToolsResultKey))
        } ?: Result.failure(result.exceptionOrNull()!!)
    }

    override suspend fun postResult(axeResult: com.deque.axe.android.AxeResult): Result<AxeDevToolsResultKey> {
        val result = apiKeyInterface.uploadResult(
            authSource?.authHeader,
            axeResult
        )
        // Passes the server-issued key through on success and keeps the interface's exception on
        // failure.
        return result.getOrNull()?.let { Result.success(it) } ?: Result.failure(result.exceptionOrNull()!!)
    }

    override suspend fun deleteResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<Unit> {
        return apiKeyInterface.deleteResult(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId
        )
    }

    override suspend fun tag(axeDevToolsResultKey: AxeDevToolsResultKey, tags: Set<String>): Result<AxeDevToolsResultKey> {
        return apiKeyInterface.postAxeDevToolsResultTag(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId,
            tags
        )
    }

    override suspend fun setScanName(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        scanName: String
    ): Result<AxeDevToolsResultSummaryResponse> {
        return apiKeyInterface.setScanName(
            authSource?.authHeader,
            axeDevToolsResultKey.userId,
            axeDevToolsResultKey.packageName,
            axeDevToolsResultKey.resultId,
            scanName
        )
    }

    override suspend fun getUserInfo(): Result<UserInfo> {
        return apiKeyInterface.getUserInfo(authSource?.authHeader)
    }

    override suspend fun getHealthCheck(): Result<HealthCheck> {
        // This is the only call that sends no auth header.
        return apiKeyInterface.getHealthCheck()
    }
}
