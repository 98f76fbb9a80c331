/*
 * Converts between AccessTokenResponse and TokenResponseJson for Moshi: when writing, Moshi calls
 * toJson and serializes the returned object instead, and when reading it decodes TokenResponseJson
 * first and hands it to fromJson.
 */
package com.deque.axe.android.moshi

import com.deque.networking.models.auth.AccessTokenResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps [AccessTokenResponse] to and from its JSON form [TokenResponseJson],
 * whose field names differ from the class's properties.
 */
class AccessTokenResponseAdapter {
    /**
     * Copies each property across by name; accessTokenValue goes into access_token.
     */
    @ToJson
    fun toJson(
        accessTokenResponse: AccessTokenResponse
    ) = TokenResponseJson(
        access_token = accessTokenResponse.accessTokenValue,
        expires_in = accessTokenResponse.expiresIn,
        refresh_expires_in = accessTokenResponse.refreshExpiresIn,
        refresh_token = accessTokenResponse.refreshToken,
        token_type = accessTokenResponse.tokenType
    )

    /**
     * Arguments are passed by position, so their order must match the AccessTokenResponse
     * constructor's parameters.
     */
    @FromJson
    fun fromJson(tokenResponseJson: TokenResponseJson) = AccessTokenResponse(
        tokenResponseJson.access_token,
        tokenResponseJson.expires_in,
        tokenResponseJson.refresh_expires_in,
        tokenResponseJson.refresh_token,
        tokenResponseJson.token_type
    )
}
