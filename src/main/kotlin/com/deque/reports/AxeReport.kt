/*
 * The report payload that is serialized into the HTML template: a title and its screens.
 */
package com.deque.reports

internal data class AxeReport(
    val name: String,
    val screens: List<ScanResultData>
)
