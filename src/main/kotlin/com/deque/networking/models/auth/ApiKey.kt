/*
 * Wraps a key string as an AuthSource whose header value is the key itself.
 */
package com.deque.networking.models.auth

data class ApiKey(
    private val apiKey: String
) : AuthSource {
    override val authHeader: String
        get() = apiKey
}
