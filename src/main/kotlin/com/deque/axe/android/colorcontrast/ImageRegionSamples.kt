package com.deque.axe.android.colorcontrast

import com.deque.axe.android.wrappers.AxePoint
import com.deque.axe.android.wrappers.AxeRect

/**
 * Samples every pixel of a region of an image. The region's edges show what lies behind the
 * text, so the main edge colours are the background; the main colours inside that differ from
 * every background colour are the text. [bounds] must lie inside the image.
 */
class ImageRegionSamples (image: AxeImage, bounds: AxeRect) {
    val image = image
    var bounds = bounds

    /**
     * The outermost rows and columns of the region.
     */
    val topPoints: List<AxePoint> = (bounds.left until bounds.right).map { AxePoint(bounds.top, it) }
    val bottomPoints: List<AxePoint> = (bounds.left until bounds.right).map { AxePoint(bounds.bottom - 1, it) }
    val leftPoints: List<AxePoint> = (bounds.top until bounds.bottom).map { AxePoint(it, bounds.left) }
    val rightPoints: List<AxePoint> = (bounds.top until bounds.bottom).map { AxePoint(it, bounds.right - 1) }

    // colors
    /**
     * Every pixel inside the edges, row by row.
     */
    val sampledColors: List<AxeColor> = (bounds.top + 1 until bounds.bottom - 1).flatMap { y ->
        (bounds.left + 1 until bounds.right - 1).map { x -> image.pixel(x, y) }
    }
    val edgeColors: List<AxeColor> = (topPoints + bottomPoints + leftPoints + rightPoints).map { image.pixel(it.valueX, it.valueY) }

    /**
     * Main colours, most common first. Light and dark text colours are lighter or darker than the
     * most common background colour.
     */
    val backgroundColors: List<AxeColor> = mainColors(edgeColors)
    val textColors: List<AxeColor> = mainColors(sampledColors.filter { color ->
        backgroundColors.none { it.isAlmostVisiblySameColor(color) }
    })
    val lightColors: List<AxeColor> = textColors.filter { it.luminance() > backgroundColors[0].luminance() }
    val darkColors: List<AxeColor> = textColors - lightColors.toSet()

    /**
     * Groups [colors] by look and keeps the colour of each group holding at least a quarter as
     * many samples as the largest, so anti-aliased and stray pixels drop out.
     */
    private fun mainColors(colors: List<AxeColor>): List<AxeColor> {
        val groups = arrayListOf<ColorSampleGroup>()
        // none() stops at the first group that takes the colour.
        colors.forEach { color -> if (groups.none { it.add(color) }) groups.add(ColorSampleGroup(color)) }
        val largest = groups.maxOfOrNull { it.count } ?: 0
        return groups.filter { it.count * MAIN_GROUP_SHARE >= largest }.sortedByDescending { it.count }.map { it.mainColor() }
    }

    private companion object {
        const val MAIN_GROUP_SHARE = 4
    }
}
