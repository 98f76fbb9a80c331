package com.deque.networking.models

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.Dispatchers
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

/**
 * Creates [service] as [Retrofit.create] does, except that its `suspend fun …(): Result<T>` methods
 * always hand their Result back after suspending. Kotlin reads the value of a suspend function that
 * returns without suspending as an unboxed Result, but Retrofit returns it boxed when the response
 * came in before the call suspended, so the caller would wrap it twice (a failure would read as a
 * success holding a Result). Such a Result goes back the way a suspended call's does: through the
 * continuation, from another thread.
 */
fun <T> Retrofit.createForResults(service: Class<T>): T {
    val retrofitService = create(service)
    return service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
        val value = try {
            method.invoke(retrofitService, *args.orEmpty())
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        @Suppress("UNCHECKED_CAST")
        val continuation = args?.lastOrNull() as? Continuation<Any?>
        if (value !is Result<*> || continuation == null) return@newProxyInstance value
        Dispatchers.Default.dispatch(continuation.context, Runnable {
            continuation.intercepted().resumeWith(Result.success(value))
        })
        COROUTINE_SUSPENDED
    })
}
