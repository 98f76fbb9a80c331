package com.deque.axe.android.moshi

import com.deque.axe.android.wrappers.AxeRect

/**
 * JSON form of one AxeScrollDirection: type is the subclass name (NonScrolling, ScrollVertical or
 * ScrollHorizontal); a NonScrolling entry has no bounds.
 */
data class AxeScrollDirectionJSON(
    val type: String,
    val bounds: AxeRect? = null,
    val canScrollForward: Boolean = false,
    val canScrollBackward: Boolean = false
)
