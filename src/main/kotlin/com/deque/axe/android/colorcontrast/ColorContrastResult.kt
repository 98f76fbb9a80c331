package com.deque.axe.android.colorcontrast

/**
 * The colours found for a text and how sure the sampling is of them.
 */
class ColorContrastResult(
    val foreground: AxeColor?,
    val background: AxeColor?,
    val level: ContrastLevel,
) {
    val contrastRatio: Double?
        get() = if (foreground != null && background != null) foreground.contrast(background) else null

    enum class ContrastLevel { NONE, LOW, MID, HIGH }
}
