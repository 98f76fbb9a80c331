/*
 * Records one rule outcome per view; the strings and props may be null, and only impact is
 * reassignable after construction.
 */
package com.deque.networking.models.devtools.serializable

import kotlin.jvm.JvmField

data class AxeRuleResult(@JvmField val ruleId: String?, @JvmField val ruleSummary: String?, @JvmField val axeViewId: String?, @JvmField val status: String?, @JvmField var impact: Int, @JvmField val props: Map<String, Any>?, @JvmField val isVisibleToUser: Boolean)
