/*
 * Reads the error body of a Retrofit HttpException and deserializes it into an ErrorResponse with
 * the shared Moshi configuration.
 */
package com.deque.networking.utils

import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.models.devtools.serializable.ErrorResponse
import com.squareup.moshi.Moshi
import retrofit2.HttpException

internal class ErrorResponseParser {
    private val moshi: Moshi = MoshiConfig.axeMoshiConfig.moshi

    fun parse(httpException: HttpException): ErrorResponse? {
        val errorBody = httpException.response()?.errorBody()

        // A missing response or body becomes an empty string, which is still passed to fromJson.
        val body = errorBody?.string() ?: ""

        return moshi.adapter(ErrorResponse::class.java).fromJson(body)
    }
}
