package com.deque.networking.models.devtools.serializable

/**
 * The dashboard's answer to renaming a scan: the summary of that result. Every field may be left
 * out of the response.
 */
data class AxeDevToolsResultSummaryResponse(
    val summary: Map<String, Map<String, Int>>? = null,
    val tags: Set<String>? = null,
    val axeDevice: AxeDevice? = null,
    val axeMetaData: AxeMetaData? = null,
    val scanName: String? = null
)
