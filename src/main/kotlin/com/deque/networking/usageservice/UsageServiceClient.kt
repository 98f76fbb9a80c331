/*
 * Wraps a Retrofit interface for the usage service whose calls return Result values through
 * ResultCallAdapterFactory. The scalars converter is registered before Moshi, and Moshi uses
 * Kotlin reflection adapters. sendEvent builds the request body from the event name, the current
 * time in milliseconds, and identity values read at call time. The distinct ID and user ID come
 * from DashboardService, and the organization comes from the companion orgId on UsageService.
 */
package com.deque.networking.usageservice

import com.deque.networking.interfaces.DashboardService
import com.deque.networking.models.ResultCallAdapterFactory
import com.deque.networking.models.createForResults
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The client that these objects will use to send events to the service
 */
class UsageServiceClient(private val baseUrl: String) {
    private val usageServiceInterface =
        Retrofit
            .Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(
                MoshiConverterFactory
                    .create(
                        Moshi
                            .Builder()
                            .addLast(KotlinJsonAdapterFactory())
                            .build()
                    )
            ).addCallAdapterFactory(ResultCallAdapterFactory())
            .build()
            .createForResults(UsageServiceInterface::class.java)

    suspend fun sendEvent(event: UsageServiceEvent): Result<String?> {
        // A change to DashboardService credentials or orgId is seen by the next call, since
        // nothing is cached in this object.
        val data = UsageServiceEventV2Data(
            event = event.eventName,
            dateTime = System.currentTimeMillis(),
            distinctId = UsageService.getDistinctId(),
            userId = DashboardService.userId,
            organization = UsageService.orgId
        )
        return usageServiceInterface.sendEvent(data)
    }

    suspend fun healthCheck(): Result<String?> {
        return usageServiceInterface.healthCheck()
    }
}
