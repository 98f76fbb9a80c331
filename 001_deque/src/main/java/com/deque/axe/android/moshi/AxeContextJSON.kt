package com.deque.axe.android.moshi

import com.deque.axe.android.AxeContext

internal data class AxeContextJSON(
        val axeView: AxeViewJSON,
        val axeDevice: AxeDeviceJSON?,
        val screenshot: String?,
        val axeEventStream: List<AxeEventJSON>?,
        val axeMetaData: AxeMetaDataJSON?
) {
    /**
     * Optional parts stay null rather than becoming empty objects; the screenshot is encoded as a
     * Base64 PNG string.
     */
    constructor(axeContext: AxeContext) : this(
            AxeViewJSON(axeContext.axeView),
            axeContext.axeDevice?.let { AxeDeviceJSON(it) },
            axeContext.screenshot?.toBase64Png(),
            axeContext.axeEventStream?.map { AxeEventJSON(it) },
            axeContext.axeMetaData?.let { AxeMetaDataJSON(it) }
    )
}
