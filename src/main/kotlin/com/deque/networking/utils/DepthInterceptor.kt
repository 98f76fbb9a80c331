/*
 * An OkHttp interceptor that puts a fixed depth segment in front of every request path, or passes
 * the request through unchanged when the depth is empty.
 */
package com.deque.networking.utils

import okhttp3.Interceptor
import okhttp3.Response

class DepthInterceptor(private val depth: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (depth.isEmpty()) return chain.proceed(chain.request())

        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url

        // For depth "screen1" and path "/scan", the new path is "/screen1/scan".
        val newUrl = originalHttpUrl.newBuilder()
            .encodedPath("/$depth${originalHttpUrl.encodedPath}") // add /screen1 to the request depth
            .build()

        val newRequest = originalRequest.newBuilder().url(newUrl).build()

        return chain.proceed(newRequest)
    }
}
