/*
 * Mirrors AxeMetaData field for field so it can be written as JSON.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeMetaData

internal data class AxeMetaDataJSON(
        val appIdentifier: String?,
        val screenTitle: String,
        val analysisTimestamp: Long,
        val axeVersion: String
) {
    constructor(axeMetaData: AxeMetaData) : this(
            axeMetaData.appIdentifier,
            axeMetaData.screenTitle,
            axeMetaData.analysisTimestamp,
            axeMetaData.axeVersion
    )

    /**
     * Copies every field back, so a round trip keeps all four values.
     */
    fun toLocalModel() = AxeMetaData(appIdentifier, screenTitle, analysisTimestamp, axeVersion)
}
