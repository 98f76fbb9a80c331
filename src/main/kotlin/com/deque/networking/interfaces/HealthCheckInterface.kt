package com.deque.networking.interfaces

import com.deque.networking.models.HealthCheck
import retrofit2.http.GET
import retrofit2.http.Headers

/**
 * Health check of a backend given only by its URL. The path is absolute; DepthInterceptor puts the
 * URL's own path back in front of it.
 */
interface HealthCheckInterface {
    @Headers("Content-Type: application/json")
    @GET("/health")
    suspend fun getHealthCheck(): Result<HealthCheck>
}
