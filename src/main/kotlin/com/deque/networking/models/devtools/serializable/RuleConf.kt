/*
 * Holds one rule's settings; only the ignored flag can change after construction, and experimental
 * may be null.
 */
package com.deque.networking.models.devtools.serializable

data class RuleConf(
    @JvmField val impact: Int,
    @JvmField val standard: String,
    @JvmField val summary: String,
    @JvmField var ignored: Boolean,
    @JvmField val experimental: Boolean?
)
