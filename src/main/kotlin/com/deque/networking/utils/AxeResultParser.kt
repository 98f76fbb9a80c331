/*
 * Deserializes an AxeResult from JSON with the shared axe Moshi configuration; any exception while
 * parsing is logged and returned as null.
 */
package com.deque.networking.utils

import com.deque.axe.android.AxeResult
import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.AxeLogger
import com.squareup.moshi.Moshi

class AxeResultParser {
    private val moshi: Moshi = MoshiConfig.axeMoshiConfig.moshi

    fun convertFromJson(jsonData: String): AxeResult? {
        val adapter = moshi.adapter(AxeResult::class.java)

        // Malformed JSON makes fromJson throw, so callers only ever see a result or null.
        return try {
            adapter.fromJson(jsonData)
        } catch (e: Exception) {
            AxeLogger.jsonParseError(e)
            null
        }
    }
}
