package com.deque.networking.analytics

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The analytics intake: one POST carrying the API key and the events.
 */
interface AmplitudeInterface {
    @POST("/2/httpapi")
    suspend fun sendEvent(@Body data: AmplitudeData): Result<AmplitudeResponse?>
}
