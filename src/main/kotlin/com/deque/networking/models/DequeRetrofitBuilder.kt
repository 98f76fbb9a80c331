/*
 * Configures a Retrofit builder for one base URL with a scalars converter, a Moshi converter and a
 * result call adapter. Callers may then choose an OkHttp client before creating a service
 * interface. Each client-setting method builds a fresh client and replaces the previous one, so
 * only the last such call takes effect.
 */
package com.deque.networking.models

import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.utils.GzipRequestInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

const val DEFAULT_CONTENT_TYPE = "Content-Type: application/json"
private const val CONNECTION_TIMEOUT = 45L
/**
 * The constructor's interceptors are only added by okHttpBuilder; debug and gzip never use them.
 */
open class DequeRetrofitBuilder(url: String, private vararg val interceptor: Interceptor) {
    private val retrofitBuilder: Retrofit.Builder

    fun debug(): DequeRetrofitBuilder {
        return debug(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * The new client has only logging plus two-minute read and call timeouts, and any gzip or
     * extra interceptors set earlier are dropped.
     */
    fun debug(level: HttpLoggingInterceptor.Level): DequeRetrofitBuilder {
        val logging = HttpLoggingInterceptor()
        logging.level = level
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)
        httpClient.readTimeout(2, TimeUnit.MINUTES)
        httpClient.callTimeout(2, TimeUnit.MINUTES)
        retrofitBuilder.client(httpClient.build())
        return this
    }

    open fun url(url: String): DequeRetrofitBuilder {
        retrofitBuilder.baseUrl(url)
        return this
    }

    init {
        // The scalars converter is added before Moshi because Retrofit tries converters in the
        // order they were added, so String and primitive bodies are not sent to Moshi.
        retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(MoshiConfig.axeMoshiConfig.moshi))
            .addCallAdapterFactory(ResultCallAdapterFactory())
    }


    /**
     * Builds a new Retrofit from the current settings on every call, so later changes to this
     * builder affect only services created afterwards.
     */
    fun <T> client(clazz: Class<T>) : T {
        return retrofitBuilder.build().createForResults(clazz)
    }

    fun gzip(): DequeRetrofitBuilder {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(GzipRequestInterceptor())
        retrofitBuilder.client(httpClient.build())
        return this
    }

    /**
     * All three timeouts are 45 seconds, and the gzip interceptor runs before the constructor's
     * interceptors, which keep their given order.
     */
    fun okHttpBuilder(): DequeRetrofitBuilder {
        val client = OkHttpClient.Builder()
        client.readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
        client.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
        client.writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)

        client.addInterceptor(GzipRequestInterceptor())

        interceptor.forEach {
            client.addInterceptor(it)
        }
        retrofitBuilder.client(client.build())
        return this
    }
}
