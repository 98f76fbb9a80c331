/*
 * Declares the usage service HTTP calls: posting one v2 event record as JSON, and a health check.
 */
package com.deque.networking.usageservice

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface UsageServiceInterface {
    @POST("/v2/event")
    @Headers("Content-Type: application/json")
    suspend fun sendEvent(@Body data: UsageServiceEventV2Data): Result<String?>

    @GET("/healthcheck")
    suspend fun healthCheck(): Result<String?>
}
