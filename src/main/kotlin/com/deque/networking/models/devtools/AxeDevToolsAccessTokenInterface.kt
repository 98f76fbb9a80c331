/*
 * Declares the result-service calls that pass a bearer token in an authorization header. They
 * upload, fetch, tag, rename and delete a scan addressed by userId, packageName and resultId, list
 * a user's summaries, read user info and check health. Each is a suspend function returning a
 * Result, so callers inspect success or failure on the returned value. The same three path
 * segments together identify one stored result across fetch, tag, rename and delete.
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

interface AxeDevToolsAccessTokenInterface {
  @Headers("Content-Type: application/json")
  @POST("/attest/result/axe")
  suspend fun uploadResult(
    @Header("authorization") bearerToken: String?,
    @Body axeResult: AxeResult
  ): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @POST("/attest/result/axe")
  suspend fun uploadResult(@Body axeResult: AxeResult?): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @DELETE("/attest/result/{userId}/{packageName}/{resultId}")
  suspend fun deleteResult(
    @Header("Authorization") bearerToken: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String
  ): Result<Unit>

  @Headers("Content-Type: application/json")
  @GET("/attest/result/axe/{userId}/{packageName}/{resultId}")
  suspend fun getAxeDevToolsResultAxe(
    @Header("Authorization") bearerToken: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String
  ): Result<com.deque.networking.models.devtools.serializable.AxeResult>

  @Headers("Content-Type: application/json")
  @POST("/attest/result/tag/{userId}/{packageName}/{resultId}")
  suspend fun postAxeDevToolsResultTag(
    @Header("authorization") bearerToken: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String,
    @Body tags: Set<String?>?
  ): Result<AxeDevToolsResultKey>

  @Headers("Content-Type: application/json")
  @GET("/attest/results/summaries")
  suspend fun getSummariesByUser(
    @Header("authorization") bearerToken: String?,
    @Query("user") user: String
  ): Result<List<AxeDevToolsResultSummary>>

  @Headers("Content-Type: text/plain")
  @PUT("/attest/results/summaries/{userId}/{packageName}/{resultId}/name")
  suspend fun setScanName(
    @Header("authorization") bearerToken: String?,
    @Path("userId") userId: String,
    @Path("packageName") packageName: String,
    @Path("resultId") resultId: String,
    @Body scanName: String
  ): Result<AxeDevToolsResultSummaryResponse>

  @GET("/attest/user")
  suspend fun getUserInfo(
    @Header("authorization") bearerToken: String?
  ): Result<UserInfo>

  @Headers("Content-Type: application/json")
  @GET("/health")
  suspend fun getHealthCheck(): Result<HealthCheck>
}
