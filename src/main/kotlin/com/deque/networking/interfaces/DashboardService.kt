package com.deque.networking.interfaces

import com.deque.axe.android.AxeResult
import com.deque.networking.analytics.AmplitudeEventProps
import com.deque.networking.analytics.AmplitudeEventType
import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.models.devtools.serializable.AxeDevToolsResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.HealthCheck
import com.deque.networking.models.devtools.serializable.UserInfo

import kotlinx.coroutines.runBlocking

/**
 * The DashboardService class is intended to gather results from the AxeResult object. These results can be uploaded to
 * the Dashboard, tagged, given names and deleted.
 */
public object DashboardService {
    /**
     * [AxeDevToolsClient] instance for network requests to server.
     */
    private var axeDevToolsClient: AxeDevToolsClient? = null

    /**
     * [ConnectionConfig] object used when connecting to the server.
     */
    private var serverConfig: ConnectionConfig = ConnectionConfig.DEFAULT_CONNECTION_CONFIG

    /**
     * Whether the application is currently connected to the ADT Server.
     *
     * @return a Boolean value determining if the application is connected to the server.
     */
    @JvmStatic
    val isConnected: Boolean
        get() = ServerConnection.userAuthenticated && axeDevToolsClient !== null

    /**
     * The userId associated with the current authentication instance.
     * Returns null if the client has not been successfully authenticated.
     *
     * @return a String value of the userId/internalId.
     */
    @JvmStatic
    val userId: String?
        get() = ServerConnection.userId

    /**
     * The email address of the user currently authenticated and connected to the server.
     * Returns null if the client has not been successfully authenticated.
     *
     * @return a String value of the user's email address.
     */
    @JvmStatic
    val email: String?
        get() = ServerConnection.email

    /**
     * Function used to connect the application to the ADT Server, using the user's email and password. Connection
     * parameters can be set inside [ConnectionConfig]
     *
     * @param username the String value of the user's account email.
     * @param password the String value of the user's account password.
     * @param connectionConfig the [ConnectionConfig] object to use for the connection
     */
    @JvmStatic
    @JvmOverloads
    fun connect(username: String, password: String, connectionConfig: ConnectionConfig? = null) {
        // If the user has provided a ConnectionConfig object, storing the object, otherwise keeping the current one.
        serverConfig = connectionConfig ?: serverConfig

        // The config is stored before this check, so a config passed while already connected is
        // kept for the next connection but does not rebuild the current client.
        if (!isConnected) {
            // A repeated call while connected is ignored. A connection is only made when
            // isConnected is false, which needs both the authenticated flag and a non-null client.
            axeDevToolsClient = ServerConnection.connect(
                username = username,
                password = password,
                serverConfig = serverConfig
            )
        }
    }

    /**
     * Function used to connect the application to the ADT Server, using the user's apiKey.  Connection
     * parameters can be set inside [ConnectionConfig].
     *
     * @param apiKey the String value of the user's API key.
     * @param connectionConfig the [ConnectionConfig] object to use for the connection
     */
    @JvmStatic
    @JvmOverloads
    fun connect(apiKey: String, connectionConfig: ConnectionConfig? = null) {
        // If the user has provided a ConnectionConfig object, storing the object, otherwise keeping the current one.
        serverConfig = connectionConfig ?: serverConfig

        // As with the email/password overload, serverConfig has already been replaced at this
        // point, even if no new connection is made.
        if (!isConnected) {
            axeDevToolsClient = ServerConnection.connect(
                apiKey = apiKey,
                serverConfig = serverConfig
            )
        }
    }

    /**
     * Function used to connect the application to a server running locally.
     *
     * @param port the port the local server is reachable on.  This should be provided as a String.
     */
    @JvmStatic
    fun connectLocally(port: String) {
        // This path never touches serverConfig, so a later connect() without a config reuses
        // whatever was stored before.
        if (!isConnected) {
            axeDevToolsClient = ServerConnection.connectLocally(port)
        }
    }

    /**
     * Function used to break the connection between the application and the Server.
     * Sets all static user authentication variables to their base values.
     */
    @JvmStatic
    fun disconnect() {
        // Either of these two lines on its own makes isConnected false. Both are reset so that a
        // later connect() call does not find a stale half of the state.
        axeDevToolsClient = null
        ServerConnection.userAuthenticated = false
        ServerConnection.userId = null
        ServerConnection.email = null
    }

    /**
     * Function to retrieve AxeDevToolsResult from the Server.
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired.
     * @return Result.success containing the AxeDevToolsResult if operation successful. Returns Result.failure
     * if request fails for any reason. Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun getResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<AxeDevToolsResult>? {
        // The event is sent before the client check, so it is recorded even when the call returns
        // null because no client exists.
        AnalyticsService.sendEvent(AmplitudeEventType.SCAN_RETRIEVE)
        // The return inside let exits getResult itself. The elvis branch runs only when
        // axeDevToolsClient is null, so a missing client gives null rather than a Result.failure.
        axeDevToolsClient?.let { client ->
            client.getResult(axeDevToolsResultKey)
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_RETRIEVE_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    // The Result is returned unchanged; onFailure only adds the error event and
                    // does not alter or swallow the failure.
                    return it
                }
        } ?: return null
    }

    /**
     * Function to post AxeResult to server. Prints out results information assuming post worked.
     *
     * @param axeResult the AxeResult returned from scanWithResults
     * @return Result.success containing the AxeDevToolsResultKey if operation successful (so that scan can be
     * retrieved later if user chooses). Returns Result.failure if request fails for any reason. Returns null if things
     * are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun postResult(axeResult: AxeResult): Result<AxeDevToolsResultKey>? {
        // As in getResult, this event fires even when there is no client to post with.
        AnalyticsService.sendEvent(AmplitudeEventType.SCAN_SEND)

        // The success and failure handlers each fire at most once, and only for the matching
        // outcome.
        axeDevToolsClient?.let { client ->
            client.postResult(axeResult)
                .onSuccess { key ->
                    val baseFrontendUrl = "https://results.example/"
                    val url = "$baseFrontendUrl?userId=${key.userId}&packageName=${key.packageName}&resultId=${key.resultId}"
                    // This line only prints to standard output and does not change the returned
                    // Result.
                    println("ADT result at: $url")
                }
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_SEND_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    return it
                }
        } ?: return null
    }

    /**
     * Function to delete AxeDevToolsResult from server.
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to delete.
     * @return Result.success unit if operation successful (technically you get Result object and then inside of that is
     * Unit object--same for all Unit return types). Returns Result.failure if request fails for any reason. Returns null
     * if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun deleteResult(axeDevToolsResultKey: AxeDevToolsResultKey): Result<Unit>? {
        // The delete event is recorded before knowing whether a client exists.
        AnalyticsService.sendEvent(AmplitudeEventType.SCAN_DELETE)

        // A null client returns null. A request failure returns Result.failure after sending the
        // error event.
        axeDevToolsClient?.let { client ->
            client.deleteResult(axeDevToolsResultKey)
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_DELETE_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    // The Result is passed through untouched to the caller.
                    return it
                }
        } ?: return null
    }

    /**
     * Function to tag AxeDevToolsResult on server.  This will overwrite all tags on the server of the
     * AxeDevToolsResult.
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be tagged.
     * @param tags a set of strings to be used as tags for the AxeDevToolsResult.
     * @return Result.success containing the AxeDevToolsResultKey if operation successful. Returns Result.failure
     * if request fails for any reason. Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @Deprecated(message = "This method will be removed in a future release", replaceWith = ReplaceWith("tag(axeDevToolsResultKey: AxeDevToolsResultKey, tags: List<String>)"))
    @JvmStatic
    suspend fun tag(axeDevToolsResultKey: AxeDevToolsResultKey, tags: Set<String>): Result<AxeDevToolsResultKey>? {
        // The event carries the tags as a list, with an error message pointing callers to the List
        // overload.
        AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_TAG_DEPRECATED, AmplitudeEventProps(tags = tags.toList(), errorMessage = "Use tag(axeDevToolsResultKey: AxeDevToolsResultKey, tags: List<String> instead."))
        // The set is forwarded to the same client call that the List overload uses.
        axeDevToolsClient?.let { client ->
            client.tag(axeDevToolsResultKey, tags.toSet())
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_TAG_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    // The Result is returned as the client produced it.
                    return it
                }
        } ?: return null
    }

    /**
     * Function to tag AxeDevToolsResult on server.  This will overwrite all tags on the server of the
     * AxeDevToolsResult.
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be tagged.
     * @param tags a list of strings to be used as tags for the AxeDevToolsResult.
     * @return Result.success containing the AxeDevToolsResultKey if operation successful. Returns Result.failure
     * if request fails for any reason. Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun tag(axeDevToolsResultKey: AxeDevToolsResultKey, tags: List<String>): Result<AxeDevToolsResultKey>? {
        // Analytics receives the list as given, duplicates included. The server gets tags.toSet(),
        // so ["a", "a", "b"] is sent as {"a", "b"}. Set order follows first occurrence.
        AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_TAG, AmplitudeEventProps(tags = tags.toList()))
        // Since the client call takes a set, both tag overloads reach the server in the same form.
        axeDevToolsClient?.let { client ->
            client.tag(axeDevToolsResultKey, tags.toSet())
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_TAG_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    // The Result is returned unchanged after the optional error event.
                    return it
                }
        } ?: return null
    }

    /**
     * Function to set an AxeDevtoolsResult name on server. The name assigned will show up in the application and
     * webApp as a human-readable version of the AxeDevToolsResultKey
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be renamed.
     * @param scanName a string to be used as name for the AxeDevToolsResult.
     * @return Result.success containing the AxeDevToolsResultSummaryResponse if operation is successful.
     * Returns Result.failure if request fails for any reason. Returns null if things are horribly broken
     * and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun setScanName(axeDevToolsResultKey: AxeDevToolsResultKey, scanName: String): Result<AxeDevToolsResultSummaryResponse>? {
        // The event includes the scan name itself, and it is sent even when no client exists.
        AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_UPDATE_NAME, AmplitudeEventProps(scan_name = scanName))
        // A null client gives null. Otherwise the client's Result is returned after the error
        // event on failure.
        axeDevToolsClient?.let { client ->
            client.setScanName(axeDevToolsResultKey,scanName)
                .onFailure { e ->
                    AnalyticsService.sendEvent(eventType = AmplitudeEventType.SCAN_UPDATE_NAME_ERROR, AmplitudeEventProps(errorMessage = e.message))
                }
                .let {
                    // The Result is returned as produced by the client.
                    return it
                }
        } ?: return null
    }

    /**
     * Function to get userInfo from server.
     *
     * @return Result.success containing the UserInfo if operation successful. Returns Result.failure if request fails
     * for any reason. Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun getUserInfo(): Result<UserInfo>? {
        // Unlike the result operations, this call sends no analytics events on either outcome.
        axeDevToolsClient?.let { client ->
            return client.getUserInfo()
        } ?: return null
    }

    /**
     * Function to perform health check on server.
     *
     * @return Result.success containing the HealthCheck if operation successful. Returns Result.failure if request fails
     * for any reason. Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    suspend fun getHealthCheck(): Result<HealthCheck>? {
        // No analytics events are sent here. A null client gives null instead of a failure.
        axeDevToolsClient?.let { client ->
            return client.getHealthCheck()
        } ?: return null
    }

    /**
     * Blocking version of getResult(). See [getResult]
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired.
     * @return AxeDevToolsResult if operation successful. Returns null if things are horribly broken and
     * AxeDevToolsClient is null.
     */
    @JvmStatic
    fun getResultSync(axeDevToolsResultKey: AxeDevToolsResultKey): AxeDevToolsResult? {
        // runBlocking blocks the calling thread until the request finishes. A request failure and
        // a missing client both come back as null, so the caller cannot tell them apart.
        return runBlocking { getResult(axeDevToolsResultKey)?.getOrNull() }
    }

    /**
     * Blocking version of postResult(). See [postResult]
     *
     * @param axeResult the AxeResult returned from scanWithResults
     * @return AxeDevToolsResultKey if operation successful (so that scan can be retrieved later if user chooses).
     * Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    fun postResultSync(axeResult: AxeResult): AxeDevToolsResultKey? {
        // Blocks the calling thread. The printed URL and the analytics events still happen,
        // because the suspend version does the work.
        return runBlocking { postResult(axeResult)?.getOrNull() }
    }

    /**
     * Blocking version of deleteResult(). See [deleteResult]
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to delete.
     */
    @JvmStatic
    fun deleteResultSync(axeDevToolsResultKey: AxeDevToolsResultKey) {
        // The Result from deleteResult is discarded, so this call returns Unit whether the delete
        // succeeded, failed, or had no client.
        return runBlocking { deleteResult(axeDevToolsResultKey) }
    }

    /**
     * Blocking version of tag(). See [tag]
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be tagged.
     * @param tags a set of strings to be used as tags for the AxeDevToolsResult.
     * @return AxeDevToolsResultKey if operation successful (so that scan can be retrieved later if user chooses).
     * Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @Deprecated(message = "This method will be removed in a future release", replaceWith = ReplaceWith("tagSync(axeDevToolsResultKey: AxeDevToolsResultKey, tags: List<String>)"))
    @JvmStatic
    fun tagSync(axeDevToolsResultKey: AxeDevToolsResultKey, tags: Set<String>): AxeDevToolsResultKey? {
        // This calls the deprecated Set overload, so the deprecated analytics event is recorded.
        return runBlocking { tag(axeDevToolsResultKey, tags)?.getOrNull() }
    }

    /**
     * Blocking version of tag(). See [tag]
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be tagged.
     * @param tags a list of strings to be used as tags for the AxeDevToolsResult.
     * @return AxeDevToolsResultKey if operation successful (so that scan can be retrieved later if user chooses).
     * Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    fun tagSync(axeDevToolsResultKey: AxeDevToolsResultKey, tags: List<String>): AxeDevToolsResultKey? {
        // Blocks the calling thread. A failure or a null client both give null.
        return runBlocking { tag(axeDevToolsResultKey, tags)?.getOrNull() }
    }

    /**
     * Blocking version of setScanName(). See [setScanName]
     *
     * @param axeDevToolsResultKey the key of the AxeDevToolsResult that is desired to be renamed.
     * @param scanName a string to be used as name for the AxeDevToolsResult.
     * @return AxeDevToolsResultSummaryResponse if operation is successful.
     * Returns null if things are horribly broken and AxeDevToolsClient is null.
     */
    @JvmStatic
    fun setScanNameSync(axeDevToolsResultKey: AxeDevToolsResultKey, scanName: String): AxeDevToolsResultSummaryResponse? {
        // Blocks until the rename finishes. A failure or a missing client both give null.
        return runBlocking { setScanName(axeDevToolsResultKey, scanName)?.getOrNull() }
    }
}
