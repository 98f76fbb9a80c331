/*
 * Records views outside the trimmed tree in HiddenBranchState as a forest of parent links, then
 * judges a view hidden by comparing its branch root's screen bounds with the root's siblings'.
 * Cached roots and verdicts are never cleared, so queries should follow all buildTrimmedBranch
 * calls.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeView
import com.deque.axe.android.state.HiddenBranchState

class HiddenBranchTrimmer(
    private val state: HiddenBranchState,
    private val hierarchyRef: AxeViewHierarchyReference
) : HiddenBranchUtil {
    override fun buildTrimmedBranch(axeView: AxeView) {
        if (!axeView.isInTrimmedTree) {
            val parentId = axeView.ancestorProps?.parentAxeViewId ?: axeView.axeViewId
            // A parent that is not itself recorded makes this view the root of a new subtree.
            if (state.axeViewIdToParentId[parentId] == null) {
                state.subtreeRoots.add(axeView.axeViewId)
            } else {
                val childIds = state.parentIdToChildViewIds[parentId]
                childIds?.add(axeView.axeViewId)
                if (childIds == null) {
                    state.parentIdToChildViewIds[parentId] = hashSetOf(axeView.axeViewId)
                }
            }
            state.axeViewIdToParentId[axeView.axeViewId] = parentId
        } else {
            // A view inside the trimmed tree dissolves its recorded ancestor chain upward: each
            // ancestor leaves the roots, the parent map and its own parent's child set, its
            // children become roots, and the walk ends at an ancestor with no recorded parent.
            axeView.ancestorProps?.parentAxeViewId?.let {
                var lastRemovedParent = it
                while (true) {
                    state.subtreeRoots.remove(lastRemovedParent)
                    state.parentIdToChildViewIds.remove(lastRemovedParent)?.let { childIds ->
                        state.subtreeRoots.addAll(childIds)
                    }
                    val nextParent = state.axeViewIdToParentId.remove(lastRemovedParent) ?: break
                    val childIds = state.parentIdToChildViewIds[nextParent]
                    childIds?.remove(lastRemovedParent)
                    lastRemovedParent = nextParent
                }
            }
        }
    }

    override fun isNodeInHiddenBranch(axeView: AxeView): Boolean {
        if (state.axeViewIdToParentId[axeView.axeViewId] == null) {
            return false
        }
        val subtreeRoot = findSubtreeRoot(axeView.axeViewId, state)

        state.testedTrimmedSubtreeRoots[subtreeRoot]?.let { return it }

        // A root missing from the hierarchy counts as not hidden, and that answer is not cached.
        val root = hierarchyRef.hierarchyState.axeViewHierarchy[subtreeRoot] ?: return false
        val siblings = hierarchyRef.getSiblings(root)
        val rootBoundsInScreen = root.boundsInScreen
        // Hidden when the root's bounds and any sibling's bounds lie within one another, in either
        // direction.
        val inHiddenBranch = siblings.any { sibling ->
            val siblingBoundsInScreen = sibling.boundsInScreen
            siblingBoundsInScreen.isWithin(rootBoundsInScreen) || rootBoundsInScreen.isWithin(siblingBoundsInScreen)
        }
        state.testedTrimmedSubtreeRoots[subtreeRoot] = inHiddenBranch
        return inHiddenBranch
    }

    private fun findSubtreeRoot(axeViewId: String, state: HiddenBranchState): String {
        val isRoot = state.subtreeRoots.contains(axeViewId)
        val parentId = state.axeViewIdToParentId[axeViewId]
        return if (isRoot || parentId == null) {
            axeViewId
        } else {
            // Memoized per view, so repeated lookups skip the recursion.
            state.axeViewIdToSubtreeRoot.getOrPut(axeViewId) {
                findSubtreeRoot(parentId, state)
            }
        }
    }
}
