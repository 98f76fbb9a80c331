/*
 * Posts analytics events to Amplitude through a Retrofit service. Each sendEvent call wraps one
 * event in a batch with the API key, tags it with the user id from AnalyticsService and a
 * per-instance session id, and returns the outcome as a Result.
 */
package com.deque.networking.analytics

import com.deque.networking.models.ResultCallAdapterFactory
import com.deque.networking.models.createForResults
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AmplitudeClient(private val apiKey: String, private val baseUrl: String) {

    /**
     * The service is built once per instance. Moshi's Kotlin reflection adapter is added last, and
     * ResultCallAdapterFactory is registered so the interface can return Result values.
     */
    private val amplitudeInterface: AmplitudeInterface = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()))
        .addCallAdapterFactory(ResultCallAdapterFactory())
        .build().createForResults(AmplitudeInterface::class.java)

    /**
     * lazy fixes the session id to the clock at the first sendEvent on this instance, not at
     * construction. Every later event from the same client reuses that id.
     */
    private val sessionId: Long by lazy { System.currentTimeMillis() }

    suspend fun sendEvent(
            eventType: AmplitudeEventType,
            eventInfoProps: AmplitudeEventInfoProps? = null,
            eventProps: AmplitudeEventProps? = null
    ): Result<AmplitudeResponse?> {
        // Without eventInfoProps, all device fields are sent as null. The time falls back to the
        // current clock whenever the props or their time are null.
        val data = AmplitudeData(apiKey, listOf(AmplitudeEvent(
                user_id = AnalyticsService.getUserId(),
                event_type = eventType.eventName,
                session_id = sessionId,
                os_name = eventInfoProps?.os_name,
                os_version = eventInfoProps?.os_version,
                device_brand = eventInfoProps?.device_brand,
                device_manufacturer = eventInfoProps?.device_manufacturer,
                device_model = eventInfoProps?.device_model,
                time = eventInfoProps?.time ?: System.currentTimeMillis(),
                event_properties = eventProps
        )))
        return amplitudeInterface.sendEvent(data)
    }
}
