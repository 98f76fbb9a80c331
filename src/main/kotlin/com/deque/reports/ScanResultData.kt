/*
 * One screen in the report: its scan name, simplified rule results and context.
 */
package com.deque.reports

import com.deque.axe.android.moshi.AxeContextJSON

internal data class ScanResultData(
    val scanName: String?,
    val axeRuleResults: List<SimplifiedResult>,
    val axeContext: AxeContextJSON?
)
