package com.deque.networking.models.devtools.serializable

import com.deque.axe.android.AxeDevice
import com.deque.axe.android.AxeMetaData

/**
 * Open so that subclasses can extend a summary; summary maps one label to counts keyed by name.
 */
open class AxeDevToolsResultSummary internal constructor(
    val summary: Map<String, Map<String, Int>>,
    val tags: Set<String>,
    val axeDevice: AxeDevice?,
    val axeMetaData: AxeMetaData?,
    var scanName: String?,
) {

    /**
     * Copies references only, so the maps, tags, device and metadata are shared with the source.
     */
    constructor(copy: AxeDevToolsResultSummary) : this(
        copy.summary,
        copy.tags,
        copy.axeDevice,
        copy.axeMetaData,
        copy.scanName,
    )
}
