package com.deque.axe.android.wrappers

/**
 * A rectangle in screen pixels, given as left, right, top, bottom.
 */
interface AxeRect {
    val left: Int
    val right: Int
    val top: Int
    val bottom: Int

    fun width(): Int = right - left

    fun height(): Int = bottom - top

    /**
     * True when this rectangle lies inside [other], edges included.
     */
    fun isWithin(other: AxeRect): Boolean =
        left >= other.left && right <= other.right && top >= other.top && bottom <= other.bottom
}

data class AxeRectImpl(
    override val left: Int,
    override val right: Int,
    override val top: Int,
    override val bottom: Int,
) : AxeRect
