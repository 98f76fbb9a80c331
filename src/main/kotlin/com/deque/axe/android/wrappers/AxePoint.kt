package com.deque.axe.android.wrappers

/**
 * A point in screen pixels; y comes before x.
 */
data class AxePoint(val valueY: Int, val valueX: Int)
