/*
 * Stateless helpers that scale an integer by a float, rounding to the nearest Int, and test two
 * AxeRects for overlap with positive area.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.wrappers.AxeRect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Utilities for working with AxeRects
 */
internal object GeometryUtils {
    @JvmStatic
    fun divideAndRound(value: Int, divisor: Float): Int {
        return (value / divisor).roundToInt()
    }

    @JvmStatic
    fun multiplyAndRound(value: Int, multiplier: Float): Int {
        return (value * multiplier).roundToInt()
    }

    @JvmStatic
    fun AxeRect.intersects(other: AxeRect): Boolean {
        val left = max(this.left, other.left)
        val right = min(this.right, other.right)
        val top = max(this.top, other.top)
        val bottom = min(this.bottom, other.bottom)
        // Rectangles that only share an edge give equal bounds here, so they do not intersect.
        return left < right && top < bottom
    }
}
