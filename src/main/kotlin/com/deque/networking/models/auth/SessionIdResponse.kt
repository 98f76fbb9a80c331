package com.deque.networking.models.auth

import com.squareup.moshi.Json

/**
 * Session reply whose non-null sessionId is read from the JSON key session_id.
 */
data class SessionIdResponse(
    @Json(name = "session_id")
    val sessionId: String
)
