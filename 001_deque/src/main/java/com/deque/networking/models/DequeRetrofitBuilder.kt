package com.deque.networking.models

import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.utils.GzipRequestInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Holds Retrofit defaults shared by every client: scalar converter first, then Moshi, plus the
 * Result call adapter. Retrofit tries converters in the order they were added.
 */
open class DequeRetrofitBuilder(url: String) {
    private val retrofitBuilder: Retrofit.Builder

    fun debug(): DequeRetrofitBuilder {
        return debug(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * Replaces any client set earlier, so calling gzip() after this drops logging and the
     * two-minute timeouts, and calling this after gzip() drops the gzip interceptor.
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
        this.retrofitBuilder.baseUrl(url)
        return this
    }

    /**
     * Each call builds a new Retrofit instance from the current builder state, so later changes to
     * the builder do not reach clients already created.
     */
    fun <T> client(clazz: Class<T>): T = retrofitBuilder.build().create(clazz)

    /**
     * Replaces any client set earlier, including the debug client and its timeouts.
     */
    fun gzip(): DequeRetrofitBuilder {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(GzipRequestInterceptor())
        retrofitBuilder.client(httpClient.build())
        return this
    }

    init {
        this.retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(MoshiConfig.axeMoshiConfig.moshi))
            .addCallAdapterFactory(ResultCallAdapterFactory())
    }

}
