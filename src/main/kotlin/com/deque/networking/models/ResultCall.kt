/*
 * Wraps a Retrofit call so that callers get every outcome as a Result inside a successful
 * Response. HTTP errors become HttpException failures, and transport errors become failures
 * carrying the thrown error. All other operations pass straight to the wrapped call.
 */
package com.deque.networking.models

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ResultCall<T>(private val delegate: Call<T>) : Call<Result<T>> {
    override fun enqueue(callback: Callback<Result<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    // Keeps the original status code. A null body on a successful response throws
                    // here.
                    callback.onResponse(this@ResultCall, Response.success(response.code(), Result.success(response.body()!!)))
                } else {
                    callback.onResponse(this@ResultCall, Response.success(Result.failure(HttpException(response))))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback.onResponse(this@ResultCall, Response.success(Result.failure(t)))
            }
        })
    }

    override fun isExecuted(): Boolean = delegate.isExecuted

    /**
     * Unlike enqueue, an error response or a null body throws here instead of becoming a failure.
     */
    override fun execute(): Response<Result<T>> = Response.success(Result.success(delegate.execute().body()!!))

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean = delegate.isCanceled

    /**
     * Clones the wrapped call too, so the copy can run on its own.
     */
    override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
