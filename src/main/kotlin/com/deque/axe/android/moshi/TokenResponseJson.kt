/*
 * Holds token response fields; refresh_token is non-null, expiry counts default to zero.
 */
package com.deque.axe.android.moshi

data class TokenResponseJson(
    val access_token: String?,
    val expires_in: Int = 0,
    val refresh_expires_in: Int = 0,
    val refresh_token: String,
    val token_type: String?
)
