/*
 * Declares two form-encoded token requests that post to the same realm token path and return an
 * AccessTokenResponse. One trades a username and password for tokens, and the other trades a
 * refresh token. The companion constants are the grant_type values that go with each call.
 */
package com.deque.networking.models.auth

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface AuthClientInterface {

  @FormUrlEncoded
  @POST("/auth/realms/{realm}/protocol/openid-connect/token")
  suspend fun accessToken(
    @Path("realm", encoded = true) realm: String,
    @Field("grant_type") grantType: String,
    @Field("client_id") clientId: String,
    @Field("username") username: String,
    @Field("password") password: String
  ): Result<AccessTokenResponse>

  @FormUrlEncoded
  @POST("/auth/realms/{realm}/protocol/openid-connect/token")
  suspend fun accessToken(
    @Path("realm", encoded = true) realm: String,
    @Field("grant_type") grantType: String,
    @Field("client_id") clientId: String,
    @Field("refresh_token") refreshToken: String
  ): Result<AccessTokenResponse>

  companion object {
    const val GRANT_TYPE_PASSWORD = "password"
    const val GRANT_TYPE_REFRESH = "refresh_token"
  }
}
