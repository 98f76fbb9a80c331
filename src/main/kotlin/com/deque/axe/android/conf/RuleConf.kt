/*
 * Per-rule settings; every field is a mutable var.
 */
package com.deque.axe.android.conf

data class RuleConf @JvmOverloads constructor(
    @JvmField var impact: Int,
    @JvmField var standard: String,
    @JvmField var category: String,
    @JvmField var successCriteria: String,
    @JvmField var summary: String,
    @JvmField var experimental: Boolean = false,
    @JvmField var ignored: Boolean = false,
) {
    /**
     * Leaves category and success criteria empty and ignored false.
     */
    constructor(impact: Int, standard: String, summary: String, experimental: Boolean) :
        this(impact, standard, "", "", summary, experimental)
}
