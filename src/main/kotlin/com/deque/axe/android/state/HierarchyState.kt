package com.deque.axe.android.state

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeView

/**
 * The views and nodes of one scan, both keyed by id.
 */
class HierarchyState(
    val axeViewHierarchy: MutableMap<String, AxeView> = mutableMapOf(),
    var axeNodeHierarchy: MutableMap<String, AxeNodeInfo?> = mutableMapOf(),
)
