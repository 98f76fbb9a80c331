/*
 * Token endpoint reply; both expiry counts default to zero, and the refresh token is required.
 */
package com.deque.networking.models.auth

data class AccessTokenResponse(
        val accessTokenValue: String?,
        val expiresIn: Int = 0,
        val refreshExpiresIn: Int = 0,
        val refreshToken: String,
        val tokenType: String? = null,
)
