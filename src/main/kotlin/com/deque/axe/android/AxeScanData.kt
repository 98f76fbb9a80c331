package com.deque.axe.android

import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * A captured screen: the device, a base64 screenshot, the node map keyed by node id, the words
 * that text recognition found on the screenshot, and the session the capture belongs to.
 */
data class AxeScanData(
    val device: AxeDevice,
    val axeNodeInfoHierarchy: Map<String, AxeNodeInfo>,
    val screenshot: String? = null,
    val mlKitData: List<TextBoundsInScreen> = emptyList(),
    val sessionId: String? = null,
)
