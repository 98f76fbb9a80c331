package com.deque.axe.android.moshi

import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl

/**
 * JSON form of an [AxeRect]; positional order is left, right, top, bottom, as in AxeRectImpl.
 */
data class AxeRectJSON(
    val left: Int,
    val right: Int,
    val top: Int,
    val bottom: Int
) {
    constructor(axeRect: AxeRect) : this(axeRect.left, axeRect.right, axeRect.top, axeRect.bottom)

    fun toLocalModel(): AxeRect = AxeRectImpl(left, right, top, bottom)
}
