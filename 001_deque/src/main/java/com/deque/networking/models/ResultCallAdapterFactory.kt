package com.deque.networking.models

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets a Retrofit interface declare `suspend fun …(): Result<T>`: each such call is wrapped in a
 * [ResultCall], so failures arrive as Result.failure instead of being thrown. Any other return type
 * is left to the next factory.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != Result::class.java || callType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, callType)

        return object : CallAdapter<Any, Call<Result<Any>>> {
            override fun responseType(): Type = resultType

            override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call)
        }
    }
}
