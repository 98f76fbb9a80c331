package com.deque.axe.android.moshi

import com.deque.axe.android.utils.SuppressFBWarnings

/**
 * Configuration object for setting up JSON support for Provided Objects
 */
object MoshiConfig {

  /**
   * Shared by every AxeMoshiConfig built here; adapters added later apply to all configs created
   * afterwards.
   */
  private val extraAdapters: MutableSet<Any> = mutableSetOf()

  /**
   * Produces an [AxeMoshiConfig] object which vends the configured [Moshi] that is ready to parse config payloads
   */
  val axeMoshiConfig: AxeMoshiConfig
    get() = AxeMoshiConfig(extraAdapters)

  /**
   * Builds a fresh AxeMoshiConfig per call, so adapters added since the last call are always
   * included.
   */
  fun <T> prettyPrint(
    uglyPrint: T,
    clazz: Class<T>,
  ): String = AxeMoshiConfig(
    extraAdapters,
  ).moshi.adapter(clazz).indent("  ").toJson(uglyPrint)

  fun <T> print(
    objectToPrint: T,
    clazz: Class<T>,
  ): String = AxeMoshiConfig(
    extraAdapters,
  ).moshi.adapter(clazz).toJson(objectToPrint)

  @SuppressFBWarnings
  fun addAdapters(adapterSet: Set<Any>) {
    // Set semantics keep an adapter added twice from being registered twice.
    extraAdapters.addAll(adapterSet)
  }
}
