package com.deque.axe.android.moshi

import com.deque.axe.android.AxeContext
import com.deque.axe.android.BufferedAxeImage
import com.deque.axe.android.colorcontrast.AxeImage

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

    /**
     * Reverse of the constructor above; the screenshot is decoded back into a [BufferedAxeImage].
     */
    fun toLocalModel() = AxeContext(
            axeView.toLocalModel(),
            axeDevice?.toLocalModel(),
            screenshot?.let { BufferedAxeImage(it) },
            axeEventStream?.map { it.toLocalModel() },
            axeMetaData?.toLocalModel()
    )
}

/**
 * Only a [BufferedAxeImage] can encode itself; any other image gives null.
 */
internal fun AxeImage.toBase64Png(): String? = (this as? BufferedAxeImage)?.toBase64Png()
