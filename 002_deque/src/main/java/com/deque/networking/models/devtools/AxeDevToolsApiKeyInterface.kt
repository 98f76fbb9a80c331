package com.deque.networking.models.devtools

import com.deque.axe.android.AxeResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummary
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.UserInfo

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Same endpoints as AxeDevToolsAccessTokenInterface, but authenticated with an X-Api-Key header
 * instead of a bearer token.
 */
@Deprecated("This is the old method of making API calls. Please see AxeDevToolsDashboardInterface.")
internal interface AxeDevToolsApiKeyInterface {
    /**
     * A null key omits the X-Api-Key header, leaving the request unauthenticated.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/axe")
    suspend fun uploadResult(
        @Header("X-Api-Key") key: String?,
        @Body axeResult: AxeResult
    ): Result<AxeDevToolsResultKey>

    /**
     * Overload without the key header; it relies on the client to supply any credential.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/axe")
    suspend fun uploadResult(
        @Body axeResult: AxeResult?,
    ): Result<AxeDevToolsResultKey>

    /**
     * userId, packageName and resultId must match the key returned when the result was uploaded.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/attest/result/{userId}/{packageName}/{resultId}")
    suspend fun deleteResult(
        @Header("X-Api-Key") key: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String
    ): Result<Unit>

    /**
     * Returns the full stored AxeResult for one key.
     */
    @Headers("Content-Type: application/json")
    @GET("/attest/result/axe/{userId}/{packageName}/{resultId}")
    suspend fun getAxeDevToolsResultAxe(
        @Header("X-Api-Key") key: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String
    ): Result<AxeResult>

    /**
     * The tag set is sent as the JSON body; null sends no body.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/tag/{userId}/{packageName}/{resultId}")
    suspend fun postAxeDevToolsResultTag(
        @Header("X-Api-Key") key: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String, @Body tags: Set<String>?
    ): Result<AxeDevToolsResultKey>

    /**
     * Results for the given user; the list and the Result can both be null.
     */
    @Headers("Content-Type: application/json")
    @GET("/attest/results/summaries")
    suspend fun getSummariesByUser(
        @Header("X-Api-Key") key: String?,
        @Query("user") user: String
    ): Result<List<AxeDevToolsResultSummary>?>?

    @Headers("Content-Type: text/plain")
    @PUT("/attest/results/summaries/{userId}/{packageName}/{resultId}/name")
    suspend fun setScanName(
        @Header("X-Api-Key") key: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String, @Body scanName: String
    ): Result<AxeDevToolsResultSummaryResponse?>?

    @GET("/attest/user")
    suspend fun getUserInfo(
        @Header("X-Api-Key") key: String?,
    ): Result<UserInfo?>
}
