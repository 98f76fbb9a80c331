/*
 * Bundles two mutable caches keyed by AxeNodeInfo; copy() shares the same map instances.
 */
package com.deque.axe.android.state

import com.deque.axe.android.AxeNodeInfo

data class AccessibilityFocusState(
  val visitedNodesCache: MutableMap<AxeNodeInfo, Boolean> = mutableMapOf(),
  val topLevelScrollItemsCache: MutableMap<AxeNodeInfo, AxeNodeInfo?> = mutableMapOf(),
)
