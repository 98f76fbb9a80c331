package com.deque.networking.models.auth

import com.deque.networking.models.DequeRetrofitBuilder
import kotlinx.coroutines.runBlocking

class AccessToken : AuthSource {
    // The epoch time (in seconds) when the last token response arrived; token expiry is measured from it.
    private var lastRefreshTimeInSec: Long = System.currentTimeMillis() / 1000

    private var authClientInterface: AuthClientInterface
    private var clientId: String = "mobile"
    private var username: String = ""
    private var password: String = ""
    private val realm: String
    private val backendUrl: String
    private var accessTokenResponse: AccessTokenResponse? = null

    constructor(backendUrl: String, realm: String) {
        this.backendUrl = backendUrl
        this.realm = realm

        val retrofit = DequeRetrofitBuilder(this.backendUrl)
        this.authClientInterface = retrofit.client(AuthClientInterface::class.java)
    }
    constructor(username: String, password: String, backendUrl: String, realm: String) : this(
        backendUrl,
        realm
    ) {
        this.username = username
        this.password = password
    }

    constructor(username: String, password: String, realm: String, clientId: String, backendUrl: String) : this(backendUrl, realm) {
        this.username = username
        this.password = password
        this.clientId = clientId
    }

    /**
     * Checks if it is a local access token
     * @return true if AccessToken authClientInterface is not initialized or the username and
     * password aren't passed in, false otherwise
     */
    private fun isLocalToken(): Boolean {
        // authClientInterface is non-nullable and is set in every constructor, so only the
        // empty-credential checks decide this.
        return authClientInterface == null || username.isEmpty() || password.isEmpty()
    }

    /**
     * Checks if the Access Token is valid by the current epoch time (in seconds) is before the Access Token
     * expiration time.
     * @return true if valid, false if not valid
     */
    val isValid: Boolean
        get() {
            if (accessTokenResponse?.accessTokenValue.isNullOrEmpty()) {
                return false
            }
            // With expiresIn 300 and a response that arrived at second 1000, the token counts as
            // valid while the current second is below 1300.
            val timeWhenTokenExpires: Long = accessTokenResponse?.expiresIn?.plus(lastRefreshTimeInSec) ?: 0L
            val currentTimeInSeconds = System.currentTimeMillis() / 1000
            return currentTimeInSeconds < timeWhenTokenExpires
        }

    /**
     * Checks if the Access Token can be refreshed by the refresh token or if a new Access Token is needed by
     * checking if the current epoch time (in seconds) is before the Refresh Token's expiration time.
     * @return true if refreshable otherwise false if not refreshable
     */
    private val isRefreshable: Boolean
        get() {
            // When there is no response, the expiry falls back to 0, so this is false and fetch
            // requests a password grant.
            val timeWhenRefreshTokenExpires: Long = accessTokenResponse?.refreshExpiresIn?.plus(lastRefreshTimeInSec) ?: 0L
            val currentTimeInSeconds = System.currentTimeMillis() / 1000
            return currentTimeInSeconds < timeWhenRefreshTokenExpires
        }

    /**
     * Returns the access token username.
     * Returns "Local User" for local tokens.
     */
    fun getUsername(): String? {
        return if (isLocalToken()) {
            "Local User"
        } else {
            username
        }
    }

    /**
     * Use [fetch] to get the Auth Header.
     */
    override val authHeader: String get() {
        // Blocks the calling thread on the network request until fetch finishes.
        if (!isLocalToken() && !isValid) {
            runBlocking {
                fetch()
            }
        }
        return bearerToken
    }

    /**
     * Returns Access Token object after requesting an access token or refreshing the access token.
     * @return Access Token object
     */
    suspend fun fetch(): AccessToken {
        // A still-valid token is kept as it is.
        if (isValid) return this
        if (isLocalToken()) {
            // No request is made; an empty response is stored
            accessTokenResponse = AccessTokenResponse("", 0, 0, "", "")
        } else if (isRefreshable) {
            val result = authClientInterface.accessToken(
                realm,
                AuthClientInterface.GRANT_TYPE_REFRESH,
                clientId,
                refreshToken = accessTokenResponse?.refreshToken!!
            )
            result.onFailure {
                System.err.println("Axe DevTools Android: Couldn't refresh access token, error reason: ${it.localizedMessage}")
            }
            // On failure the response becomes null, so the bearer token becomes empty and the next
            // call tries a password grant.
            accessTokenResponse = result.getOrNull()
        } else {
            val result = authClientInterface.accessToken(
                realm,
                AuthClientInterface.GRANT_TYPE_PASSWORD,
                clientId,
                this.username,
                this.password
            )
            result.onFailure {
                System.err.println("Axe DevTools Android: Couldn't request an access token, error reason: ${it.localizedMessage}")
            }
            accessTokenResponse = result.getOrNull()
        }
        lastRefreshTimeInSec = System.currentTimeMillis() / 1000
        return this
    }

    fun fetchSync(): AccessToken = runBlocking { fetch() }

    private val bearerToken: String
        get() = if (accessTokenResponse?.accessTokenValue.isNullOrEmpty()) "" else "Bearer " + accessTokenResponse?.accessTokenValue

    companion object {
        const val DEFAULT_URL = "https://auth.provider.example"
        const val QA_URL = "https://auth-qa.provider-labs.example"
        const val DEV_URL = "https://auth.provider-labs.example"
    }
}
