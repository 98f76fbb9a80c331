package com.deque.networking.analytics

/**
 * The response model for Amplitude analytics requests
 */
data class AmplitudeResponse(
    val code: Int,
    val error: String? = null,
    val server_upload_time: Long? = null,
    val payload_size_bytes: Int? = null,
    val events_ingested: Int? = null
)
