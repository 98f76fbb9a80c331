/*
 * Per-scan summary counts held as nested string-keyed maps, plus tags, device and metadata; open
 * for subclassing.
 */
package com.deque.networking.models.devtools.serializable

open class AxeDevToolsResultSummary(
    val summary: Map<String, Map<String, Int>>,
    val tags: Set<String>,
    val axeDevice: AxeDevice?,
    val axeMetaData: AxeMetaData?,
    var scanName: String?
) {
    /**
     * Copies references only, so the maps, tag set, device and metadata stay shared with the
     * source.
     */
    constructor(copy: AxeDevToolsResultSummary) : this(
        copy.summary,
        copy.tags,
        copy.axeDevice,
        copy.axeMetaData,
        copy.scanName
    )
}
