package com.deque.axe.android.moshi

import com.deque.axe.android.utils.SuppressFBWarnings

object MoshiConfig {
    /**
     * Shared across every config built afterwards; adapters are only ever added, never removed.
     */
    private val extraAdapters = mutableSetOf<Any>()

    /**
     * Each read builds a fresh config holding the adapters registered so far.
     */
    val axeMoshiConfig: AxeMoshiConfig
        get() = AxeMoshiConfig(extraAdapters)

    /**
     * Uses two-space indentation.
     */
    fun <T> prettyPrint(uglyPrint: T, clazz: Class<T>): String {
        return AxeMoshiConfig(extraAdapters).moshi.adapter(clazz).indent("  ").toJson(uglyPrint)
    }

    @SuppressFBWarnings
    fun addAdapters(adapterSet: Set<Any>) {
        extraAdapters.addAll(adapterSet)
    }
}
