package com.deque.axe.android.colorcontrast

/**
 * Colours sampled from an image that look almost the same as the group's first colour.
 */
class ColorSampleGroup (firstColor: AxeColor) {

    /**
     * Every colour the group took, the first one included, so its size is count.
     */
    internal val colors: ArrayList<AxeColor> = arrayListOf(firstColor)
    internal var firstColor = firstColor
    internal var lastColor = firstColor
    internal var count = 1
    internal var dirty = false
    internal var complete = false
    internal var visible = true
    internal var enabled = true

    /**
     * Takes [color] when it looks almost the same as the first colour, and tells whether it did.
     * A colour that is not exactly the first one makes the group dirty.
     */
    internal fun add(color: AxeColor): Boolean {
        if (!firstColor.isAlmostVisiblySameColor(color)) {
            return false
        }
        colors.add(color)
        lastColor = color
        count++
        dirty = dirty || color != firstColor
        return true
    }

    /**
     * The colour the group holds most often; a clean group holds only its first colour.
     */
    internal fun mainColor(): AxeColor {
        return if (dirty) colors.groupingBy { it }.eachCount().maxBy { it.value }.key else firstColor
    }
}
