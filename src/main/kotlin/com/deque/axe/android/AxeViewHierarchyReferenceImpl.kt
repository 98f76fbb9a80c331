/*
 * Resolves relations between the nodes and views of one scan through two maps in a shared
 * HierarchyState: node info by id, and views added through addView keyed by view id. Lookups go
 * from a view's id to its node, then follow parent, child or label ids back into either map. An id
 * missing from a map gives null or is skipped.
 */
package com.deque.axe.android

import com.deque.axe.android.state.HierarchyState
import com.deque.axe.android.utils.AxeViewHierarchyReference

/**
 * The root id is read from the first node in iteration order; the result is null when the map is
 * empty or that id is not a key.
 */
val Map<String, AxeNodeInfo>.root: AxeNodeInfo?
    get() = this.values.firstOrNull()?.rootNodeId?.let { this[it] }

class AxeViewHierarchyReferenceImpl(
    override val hierarchyState: HierarchyState,
) : AxeViewHierarchyReference {

    override fun addView(axeView: AxeView) {
        hierarchyState.axeViewHierarchy[axeView.axeViewId] = axeView
    }

    override fun setAxeNodeHierarchy(nodeMap: Map<String, AxeNodeInfo>) {
        // The map is copied, so later addNode calls write to the state's own map and not the
        // caller's.
        hierarchyState.axeNodeHierarchy = nodeMap.toMutableMap()
    }

    override fun addNode(id: String, node: AxeNodeInfo?) {
        hierarchyState.axeNodeHierarchy[id] = node
    }

    /**
     * Both lookups must hit: a parent whose view has not yet been added through addView gives
     * null, just as a root with no parentId does.
     */
    override fun getParentAxeView(axeView: AxeView): AxeView? =
        hierarchyState.axeNodeHierarchy[axeView.axeViewId]?.parentId?.let { parentId ->
            hierarchyState.axeViewHierarchy[parentId]
        }

    /**
     * Siblings are the other added views among the parent node's children. The list is empty for a
     * root, for an unknown node, or when no sibling views were added.
     */
    override fun getSiblings(axeView: AxeView): List<AxeView> {
        val axeViewNode = hierarchyState.axeNodeHierarchy[axeView.axeViewId]
        val parent = axeViewNode?.let { getParent(it) }
        val siblings = mutableListOf<AxeView>()
        parent?.childIds?.forEach {
            val childAxeView = hierarchyState.axeViewHierarchy[it]
            // The view itself is left out by identity: a sibling that only looks equal is kept.
            if (childAxeView !== null && axeView !== childAxeView) {
                siblings.add(childAxeView)
            }
        }
        return siblings
    }

    override fun getAllVisibleToUserViews(): Collection<AxeView> {
        // filter builds a new map, so the returned collection is a snapshot and does not change
        // with later addView calls.
        val visibleToUserMap = hierarchyState.axeViewHierarchy.filter { (_, axeView) ->
            axeView.isVisibleToUser
        }
        return visibleToUserMap.values
    }

    override fun getChildren(axeNodeInfo: AxeNodeInfo): List<AxeNodeInfo> {
        val children = mutableListOf<AxeNodeInfo>()
        // Child ids with no node entry are dropped, so the list can be shorter than childIds.
        for (childId in axeNodeInfo.childIds) {
            hierarchyState.axeNodeHierarchy[childId]?.let { children.add(it) }
        }
        return children
    }

    override fun getParent(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? {
        return axeNodeInfo.parentId?.let { hierarchyState.axeNodeHierarchy[it] }
    }

    override fun getLabeledBy(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? {
        return axeNodeInfo.labeledById?.let { hierarchyState.axeNodeHierarchy[it] }
    }

    override fun getLabelFor(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? {
        return axeNodeInfo.labelForId?.let { hierarchyState.axeNodeHierarchy[it] }
    }
}
