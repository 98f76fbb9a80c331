/*
 * The subset of one rule result's fields that is copied into the report JSON.
 */
package com.deque.reports

import com.deque.axe.android.wrappers.AxeProps

internal data class SimplifiedResult(
    val status: String?,
    val impact: Int,
    val ruleId: String?,
    val ruleSummary: String?,
    val axeViewId: String?,
    val props: AxeProps?
)
