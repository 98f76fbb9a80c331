package com.deque.axe.android.constants

import com.deque.axe.android.wrappers.AxeRect

/**
 * Left and up share -1, right and down share 1; only the axis tells them apart.
 */
internal val ANDROID_SCROLLS_LEFT = -1
internal val ANDROID_SCROLLS_RIGHT = 1
internal val ANDROID_SCROLLS_UP = -1
internal val ANDROID_SCROLLS_DOWN = 1

/**
 * How a scrolling ancestor scrolls. canScrollForward and canScrollBackward say which ways it can
 * scroll from where it is; both false means unknown.
 */
sealed class AxeScrollDirection {
    class NonScrolling : AxeScrollDirection() {
        override fun equals(other: Any?): Boolean = other is NonScrolling
        override fun hashCode(): Int = 0
        override fun toString(): String = "NonScrolling"
    }

    data class ScrollVertical(
        val bounds: AxeRect,
        val canScrollForward: Boolean = false,
        val canScrollBackward: Boolean = false,
    ) : AxeScrollDirection()

    data class ScrollHorizontal(
        val bounds: AxeRect,
        val canScrollForward: Boolean = false,
        val canScrollBackward: Boolean = false,
    ) : AxeScrollDirection()
}
