/*
 * Describes the part of one rectangle that another does not cover as strips, collected in
 * remainingRects. Companion helpers shrink a length, find a rectangle's centre and measure the
 * distance between two centres. Callers choose which of the four remainder methods to call. Each
 * call appends one rectangle, and nothing is ever removed.
 */
package com.deque.axe.android.rules.utils

import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class RemainingAreaUtil(
    val thisViewRect: AxeRect,
    val otherViewRect: AxeRect
) {
    val remainingRects = mutableListOf<AxeRect>()

    /**
     * Top and bottom strips span the full width of thisViewRect, and left and right strips its
     * full height, so a vertical strip and a horizontal strip overlap at their shared corner. With
     * this (0,0,100,100) and other (20,30,80,60), the bottom strip is (0,60,100,100) and the left
     * strip is (0,0,20,100).
     */
    fun addBottomRemainder() {
        addRect(
            left = thisViewRect.left,
            right = thisViewRect.right,
            top = otherViewRect.bottom,
            bottom = thisViewRect.bottom
        )
    }

    fun addTopRemainder() {
        addRect(
            left = thisViewRect.left,
            right = thisViewRect.right,
            top = thisViewRect.top,
            bottom = otherViewRect.top
        )
    }

    fun addRightRemainder() {
        addRect(
            left = otherViewRect.right,
            right = thisViewRect.right,
            top = thisViewRect.top,
            bottom = thisViewRect.bottom
        )
    }

    fun addLeftRemainder() {
        addRect(
            left = thisViewRect.left,
            right = otherViewRect.left,
            top = thisViewRect.top,
            bottom = thisViewRect.bottom
        )
    }

    private fun addRect(
        left: Int,
        right: Int,
        top: Int,
        bottom: Int
    ) {
        val rect = AxeRectImpl(
            left = left,
            right = right,
            top = top,
            bottom = bottom
        )
        remainingRects.add(rect)
    }

    companion object {
        /**
         * Reduces the magnitude by a quarter of (2 - sqrt(2)) of itself.
         */
        fun shrinkByCornerFactor(magnitude: Int): Int {
            // Removes about 14.6% of the magnitude, rounded: 100 becomes 100 - round(14.64) = 85.
            return magnitude - (.25 * magnitude * (2f - sqrt(2.0).toFloat())).roundToInt()
        }

        fun getMidpoint(rect: AxeRect): Midpoint {
            // Integer division truncates, so left 10 and width 5 give x = 12.
            val x = rect.left + rect.width() / 2
            val y = rect.top + rect.height() / 2
            return Midpoint(x, y)
        }

        fun distanceBetween(
            midpoint1: Midpoint,
            midpoint2: Midpoint
        ): Int {
            val deltaX = midpoint2.x - midpoint1.x
            val deltaY = midpoint2.y - midpoint1.y
            // Euclidean distance rounded to the nearest integer: (0,0) to (3,4) gives 5.
            return sqrt((deltaX.toDouble().pow(2.0) + deltaY.toDouble().pow(2.0))).roundToInt()
        }
    }

    data class Midpoint(val x: Int, val y: Int)
}
