package com.deque.axe.android.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Vends the [Moshi] that reads and writes the scan model and the dashboard payloads. The extra
 * adapters come first, so they win over the built-in ones; every class without an adapter is
 * handled by Kotlin reflection.
 */
class AxeMoshiConfig(extraAdapters: Set<Any>) {
  val moshi: Moshi = Moshi.Builder().apply {
    extraAdapters.forEach { if (it is JsonAdapter.Factory) add(it) else add(it) }
    add(AccessTokenResponseAdapter())
    add(AxeScrollDirectionContainerAdapter())
    add(AxeModelAdapter())
  }.addLast(KotlinJsonAdapterFactory()).build()
}
