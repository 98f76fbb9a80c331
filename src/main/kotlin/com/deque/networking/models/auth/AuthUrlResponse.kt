package com.deque.networking.models.auth

/**
 * Authentication URL reply where every field is nullable, so callers must handle missing values.
 */
data class AuthUrlResponse(
    val url: String?,
    val realm: String?,
    val axeAccountUrl: String?
)
