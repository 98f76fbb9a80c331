/*
 * Mirrors the bearer-token result service, but each call that carries credentials sends them in an
 * X-Api-Key header instead of authorization. It covers the same endpoints: upload, fetch, tag,
 * rename and delete a result addressed by userId, packageName and resultId, list summaries, read
 * user info and check health. Each call suspends and returns a Result.
 */
package com.deque.networking.models.devtools

import com.deque.axe.android.AxeResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummary
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.HealthCheck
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

interface AxeDevToolsApiKeyInterface {
  @Headers("Content-Type: application/json")
  @POST("/attest/result/axe")
  suspend fun uploadResult(
    @Header("X-Api-Key") key: String?,
    @Body axeResult: AxeResult
  ): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @POST("/attest/result/axe")
  suspend fun uploadResult(@Body axeResult: AxeResult?): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @DELETE("/attest/result/{userId}/{packageName}/{resultId}")
  suspend fun deleteResult(
    @Header("X-Api-Key") key: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String
  ): Result<Unit>

  @Headers("Content-Type: application/json")
  @GET("/attest/result/axe/{userId}/{packageName}/{resultId}")
  suspend fun getAxeDevToolsResultAxe(
    @Header("X-Api-Key") key: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String
  ): Result<com.deque.networking.models.devtools.serializable.AxeResult>

  @Headers("Content-Type: application/json")
  @POST("/attest/result/tag/{userId}/{packageName}/{resultId}")
  suspend fun postAxeDevToolsResultTag(
    @Header("X-Api-Key") key: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String,
    @Body tags: Set<String?>?
  ): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @GET("/attest/results/summaries")
  suspend fun getSummariesByUser(
    @Header("X-Api-Key") key: String?,
    @Query("user") user: String
  ): Result<List<AxeDevToolsResultSummary>>

  /**
   * The new name is sent as a bare plain-text body, so its Content-Type differs from the JSON
   * calls.
   */
  @Headers("Content-Type: text/plain")
  @PUT("/attest/results/summaries/{userId}/{packageName}/{resultId}/name")
  suspend fun setScanName(
    @Header("X-Api-Key") key: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String,
    @Body scanName: String
  ): Result<AxeDevToolsResultSummaryResponse>

  /**
   * Unlike the other calls here, this one sets no Content-Type; it is a GET with no body.
   */
  @GET("/attest/user")
  suspend fun getUserInfo(
    @Header("X-Api-Key") key: String?
  ): Result<UserInfo>

  /**
   * Has no key parameter, as does the second uploadResult overload.
   */
  @Headers("Content-Type: application/json")
  @GET("/health")
  suspend fun getHealthCheck(): Result<HealthCheck>
}
