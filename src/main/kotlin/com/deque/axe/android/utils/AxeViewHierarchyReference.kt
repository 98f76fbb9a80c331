/*
 * Declares the lookups over one scan's HierarchyState: registering views and nodes, then finding
 * parents, children, siblings, labels and all views visible to the user.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeView
import com.deque.axe.android.state.HierarchyState

/**
 * Finds the parents, children, siblings and labels of the nodes and views of one scan.
 */
interface AxeViewHierarchyReference {
    val hierarchyState: HierarchyState
    fun addView(axeView: AxeView)
    fun setAxeNodeHierarchy(nodeMap: Map<String, AxeNodeInfo>)
    fun addNode(id: String, node: AxeNodeInfo?)
    /**
     * Rules such as NestedFocusableElement walk up the ancestors by calling this repeatedly until
     * it returns null.
     */
    fun getParentAxeView(axeView: AxeView): AxeView?
    fun getSiblings(axeView: AxeView): List<AxeView>
    fun getAllVisibleToUserViews(): Collection<AxeView>
    fun getChildren(axeNodeInfo: AxeNodeInfo): List<AxeNodeInfo>
    fun getParent(axeNodeInfo: AxeNodeInfo): AxeNodeInfo?
    fun getLabeledBy(axeNodeInfo: AxeNodeInfo): AxeNodeInfo?
    fun getLabelFor(axeNodeInfo: AxeNodeInfo): AxeNodeInfo?
}
