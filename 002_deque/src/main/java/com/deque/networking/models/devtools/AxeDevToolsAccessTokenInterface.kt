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
 * Retrofit service that authenticates each call with a bearer token passed in the authorization
 * header; a null token omits the header entirely.
 */
@Deprecated("This is the old method of making API calls. Please see AxeDevToolsDashboardInterface.")
internal interface AxeDevToolsAccessTokenInterface {

    /**
     * Sends the whole AxeResult as the JSON body and returns the key the server assigns to the
     * stored result.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/axe")
    suspend fun uploadResult(
        @Header("authorization") bearerToken: String?,
        @Body axeResult: AxeResult,
    ): Result<AxeDevToolsResultKey>

    /**
     * Overload with no authorization header, so any credential has to be added by the client this
     * interface is built on.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/axe")
    suspend fun uploadResult(
        @Body axeResult: AxeResult?,
    ): Result<AxeDevToolsResultKey>

    /**
     * The three path segments together identify one stored result; the same triple is used by the
     * get, tag and rename calls.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/attest/result/{userId}/{packageName}/{resultId}")
    suspend fun deleteResult(
        @Header("Authorization") bearerToken: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String,
    ): Result<Unit>

    /**
     * Fetches the full stored AxeResult, unlike the summaries call, which returns only counts and
     * metadata.
     */
    @Headers("Content-Type: application/json")
    @GET("/attest/result/axe/{userId}/{packageName}/{resultId}")
    suspend fun getAxeDevToolsResultAxe(
        @Header("Authorization") bearerToken: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String,
    ): Result<AxeResult>

    /**
     * A null tag set sends no request body.
     */
    @Headers("Content-Type: application/json")
    @POST("/attest/result/tag/{userId}/{packageName}/{resultId}")
    suspend fun postAxeDevToolsResultTag(
        @Header("authorization") bearerToken: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String, @Body tags: Set<String>?
    ): Result<AxeDevToolsResultKey>

    /**
     * Both the list and the Result may be null, so callers have to check each level before reading
     * summaries.
     */
    @Headers("Content-Type: application/json")
    @GET("/attest/results/summaries")
    suspend fun getSummariesByUser(
        @Header("authorization") bearerToken: String?,
        @Query("user") user: String,
    ): Result<List<AxeDevToolsResultSummary>?>?

    @Headers("Content-Type: text/plain")
    @PUT("/attest/results/summaries/{userId}/{packageName}/{resultId}/name")
    suspend fun setScanName(
        @Header("authorization") bearerToken: String?,
        @Path("userId") userId: String,
        @Path("packageName") packageName: String,
        @Path("resultId") resultId: String, @Body scanName: String
    ): Result<AxeDevToolsResultSummaryResponse?>?

    @GET("/attest/user")
    suspend fun getUserInfo(
        @Header("authorization") bearerToken: String?,
    ): Result<UserInfo?>
}
