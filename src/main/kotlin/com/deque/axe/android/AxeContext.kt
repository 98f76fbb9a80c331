package com.deque.axe.android

import com.deque.axe.android.colorcontrast.AxeImage
import com.deque.networking.models.devtools.serializable.AxeEvent

/**
 * What one scan looks at: the root view, the device and the screenshot.
 */
class AxeContext @JvmOverloads constructor(
    @JvmField val axeView: AxeView,
    @JvmField val axeDevice: AxeDevice?,
    screenShot: AxeImage?,
    @JvmField val axeEventStream: List<AxeEvent>? = null,
    @JvmField val axeMetaData: AxeMetaData? = null,
) {
    @JvmField
    val screenshot: AxeImage? = screenShot
}
