/*
 * Holds a view's id, class name and whether it overlaps.
 */
package com.deque.axe.android.rules.utils

data class OverlappingViewData(
    val viewId: String?,
    val className: String?,
    val overlapping: Boolean,
)
