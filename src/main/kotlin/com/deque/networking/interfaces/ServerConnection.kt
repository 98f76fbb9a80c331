package com.deque.networking.interfaces

import com.deque.networking.AxeLogger
import com.deque.networking.analytics.AmplitudeEventConstant
import com.deque.networking.analytics.AmplitudeEventProps
import com.deque.networking.analytics.AmplitudeEventType
import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.models.auth.AccessToken
import com.deque.networking.models.auth.ApiKey
import com.deque.networking.models.auth.AuthSource
import com.deque.networking.usageservice.UsageService
import kotlinx.coroutines.runBlocking

/**
Provides methods to authenticate user keys and/or username and password credentials

@property userAuthenticated Keeps track of whether we have an authenticated user
@property userId user ID from UserInfo
@property email email from UserInfo
 */
object ServerConnection {
    var userAuthenticated: Boolean = false
    var userId: String? = null
    var email: String? = null

    /**
    Initializes the client and uses Username and Password to authenticate the server

    @param username username used to authenticate
    @param password password used to authenticate
    @param serverConfig server configuration to connect with
    @return the client we initialize

     */
    fun connect(
        username: String,
        password: String,
        serverConfig: ConnectionConfig = ConnectionConfig.DEFAULT_CONNECTION_CONFIG
    ): AxeDevToolsClient {
        val credentials = AccessToken(username, password, serverConfig.authUrl, serverConfig.realm)
        return initializeClient(credentials, serverConfig.dbUrl)
    }

    /**
    Initializes the client and uses an apiKey to authenticate the server

    @param apiKey api key used to authenticate
    @param serverConfig server configuration to connect with
    @return the client we initialize

     */
    fun connect(
        apiKey: String,
        serverConfig: ConnectionConfig = ConnectionConfig.DEFAULT_CONNECTION_CONFIG
    ): AxeDevToolsClient {
        val credentials = ApiKey(apiKey)
        return initializeClient(credentials, serverConfig.dbUrl)
    }

    /**
    Initializes the client and ignores authentication

    @param port port to call from localhost
    @return the client we initialize

     */
    fun connectLocally(port: String): AxeDevToolsClient {
        return initializeClient(null, port)
    }

    /**
     * For local connections, dbUrl holds only the port, and it is appended to the localhost
     * address.
     */
    private fun initializeClient(authSource: AuthSource?, dbUrl: String): AxeDevToolsClient {
        val client: AxeDevToolsClient = when (authSource) {
            is AccessToken -> {
                // The token fetch blocks the calling thread until it completes, so connect must
                // not be called from a thread that cannot block.
                val token = runBlocking { authSource.fetch() }
                AccessTokenClient(token, dbUrl)
            }
            is ApiKey -> ApiKeyClient(authSource, dbUrl)
            else -> AccessTokenClient(null, "http://localhost:$dbUrl")
        }

        // Every source that is not an ApiKey, including the local connection with no credentials,
        // reports its errors as username errors.
        val errorEventType = if (authSource is ApiKey) AmplitudeEventType.LOGIN_API_KEY_ERROR
        else AmplitudeEventType.LOGIN_USERNAME_ERROR

        // A failed health check skips the user-info call entirely and clears the user that a
        // previous connect left.
        if (!isServerUp(client)) {
            userAuthenticated = false
            userId = null
            email = null
            if (authSource == null) {
                AxeLogger.desktopDown()
            } else {
                AxeLogger.serverDown()
            }
            AnalyticsService.sendEvent(
                eventType = errorEventType,
                eventProps = AmplitudeEventProps(errorMessage = AmplitudeEventConstant.BACKEND_IS_DOWN)
            )
        } else {
            userAuthenticated = runBlocking { isUserAuthenticated(client) }
            if (!userAuthenticated) {
                AnalyticsService.sendEvent(
                    eventType = errorEventType,
                    eventProps = AmplitudeEventProps(errorMessage = AmplitudeEventConstant.USER_NOT_AUTH)
                )
            }
        }

        // The client is returned even when the server is down or the user is not authenticated, so
        // callers should check userAuthenticated.
        return client
    }

    private fun isServerUp(client: AxeDevToolsClient): Boolean {
        return runBlocking {
            val result = client.getHealthCheck()
            result.exceptionOrNull()?.let { ex -> AxeLogger.logNetworkError(ex) }
            // A failed call or a missing status yields "", which never equals "UP", so any error
            // counts as the server being down.
            val healthStatus = result.getOrNull()?.status?.code ?: ""
            healthStatus == AxeDevToolsClient.UP
        }
    }

    private suspend fun isUserAuthenticated(axeDevToolsClient: AxeDevToolsClient): Boolean {
        val result = axeDevToolsClient.getUserInfo()
        result.exceptionOrNull()?.let { ex ->
            AxeLogger.notAuthenticated(ex)
        }
        val userInfo = result.getOrNull()
        // These are overwritten on every check, so a failed lookup clears the values left by an
        // earlier successful one.
        userId = userInfo?.userId
        email = userInfo?.email
        UsageService.orgId = userInfo?.usageServiceOrg
        // A null result, a null userId or a blank userId all count as not authenticated.
        return userInfo?.userId?.isNotBlank() ?: false
    }
}
