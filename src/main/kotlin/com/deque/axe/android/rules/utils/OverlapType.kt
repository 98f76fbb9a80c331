package com.deque.axe.android.rules.utils

/**
 * How a neighbour's rectangle overlaps the rectangle under test.
 */
enum class OverlapType {
    NONE,
    HORIZONTAL_RIGHT,
    HORIZONTAL_LEFT,
    VERTICAL_BOTTOM,
    VERTICAL_TOP,
    DIVIDE_HORIZONTAL,
    DIVIDE_VERTICAL,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_LEFT,
    TOP_RIGHT,
    CONTAINED_LEFT_EDGE,
    CONTAINED_RIGHT_EDGE,
    CONTAINED_TOP_EDGE,
    CONTAINED_BOTTOM_EDGE,
    CONTAINED_ENTIRELY,
}
