package com.deque.axe.android

import com.deque.axe.android.wrappers.AxeRectImpl
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/** Bounds given as left, top, right, bottom, the way they are read on a screen. */
fun rect(left: Int, top: Int, right: Int, bottom: Int) = AxeRectImpl(left, right, top, bottom)

/** A base64 PNG of the given size, drawn by [draw] on a white background. */
fun screenshot(width: Int = 400, height: Int = 800, draw: (BufferedImage) -> Unit = {}): String {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = java.awt.Color.WHITE
    graphics.fillRect(0, 0, width, height)
    graphics.dispose()
    draw(image)
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

/**
 * A captured screen made of [nodes]: the node without a parent is the root, and each node's
 * children are the nodes naming it as parent, in the order given.
 */
fun scanData(
    vararg nodes: AxeNodeInfo,
    dpi: Float = 2f,
    screenshot: String? = screenshot(),
    mlKitData: List<com.deque.axe.android.wrappers.TextBoundsInScreen> = emptyList(),
    sessionId: String? = null,
): AxeScanData {
    val rootId = nodes.single { it.parentId == null }.id
    val map = nodes.associate { node ->
        node.id to node.copy(rootNodeId = rootId, childIds = nodes.filter { it.parentId == node.id }.map { it.id })
    }
    return AxeScanData(AxeDevice(dpi, "Pixel", "Android", "14", 800, 400, 34), map, screenshot, mlKitData, sessionId)
}

/** The root of a screen, a plain layout covering it. */
fun rootNode(windowTitle: String? = "Settings") = AxeNodeInfo(
    id = "root", className = "android.widget.FrameLayout", boundsInScreen = rect(0, 0, 400, 800),
    packageName = "com.example.app", windowTitle = windowTitle,
)

/** The statuses that [ruleId] gave the view [viewId]. */
fun AxeResult.statuses(ruleId: String, viewId: String): List<String?> =
    axeRuleResults.filter { it.ruleId == ruleId && it.axeViewId == viewId }.map { it.status }
