/*
 * Decides whether a node would get screen-reader accessibility focus, storing each verdict in the
 * shared visited-nodes cache of AccessibilityFocusState. An important node that can scroll first
 * registers its nearest important or radio-button descendants as top-level scroll items, each
 * mapped to that scroll parent, and later checks treat those items as focus candidates. Nodes
 * judged focusable are also passed to SpeakingTextState. Because hasFocusableAncestor reads cached
 * verdicts, only ancestors evaluated earlier can block a text node from counting as focusable.
 */
package com.deque.axe.android.accessibilitynodeutils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.state.AccessibilityFocusState
import com.deque.axe.android.state.SpeakingTextState
import com.deque.axe.android.utils.AccessibilityFocusUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference

class AccessibilityFocusUtilImpl(
    private val accessibilityFocusState: AccessibilityFocusState,
    private val hierarchyReference: AxeViewHierarchyReference,
    private val speakingTextState: SpeakingTextState
) : AccessibilityFocusUtil {
    override fun isAccessibilityFocusable(axeNodeInfo: AxeNodeInfo): Boolean {
        // A cached node returns at once, so neither the scroll-item registration nor the
        // speaking-node caching runs again for it.
        if (accessibilityFocusState.visitedNodesCache.containsKey(axeNodeInfo)) {
            return accessibilityFocusState.visitedNodesCache[axeNodeInfo] ?: false
        }
        // This runs before the visibility check, so an invisible scroll container still registers
        // its descendants as top-level scroll items.
        if (axeNodeInfo.supportScrollAction() && axeNodeInfo.isImportantForAccessibility) {
            axeNodeInfo.cacheTopLevelChildren(axeNodeInfo)
        }
        if (axeNodeInfo.isVisibleToUser &&
            (
                axeNodeInfo.isImportantForAccessibility ||
                    axeNodeInfo.isTopLevelScrollItem()
            )
        ) {
            // There are three routes to focus: a focusable or clickable node (or scroll item) that
            // speaks itself or through non-actionable children, a focusable or clickable node with
            // no visible children, or a node with text or state that has no cached-focusable
            // ancestor. For example, a text label under a parent already cached true fails the
            // third route, so it stays false unless it is clickable itself.
            val accessibilityFocusable = ((isFocusableOrClickable(axeNodeInfo) || axeNodeInfo.isTopLevelScrollItem()) &&
                    isSpeakingNode(axeNodeInfo)) ||
                (isFocusableOrClickable(axeNodeInfo) && !axeNodeInfo.hasVisibleChildren()) ||
                ((axeNodeInfo.hasTextToSpeak() || axeNodeInfo.hasStateDescription()) &&
                !axeNodeInfo.hasFocusableAncestor())
            if (accessibilityFocusable) {
                speakingTextState.cacheSpeakingNode(axeNodeInfo)
            }
            accessibilityFocusState.visitedNodesCache[axeNodeInfo] = accessibilityFocusable
            return accessibilityFocusable
        } else {
            // Invisible nodes, and nodes that are neither important nor scroll items, are cached
            // as not focusable.
            accessibilityFocusState.visitedNodesCache[axeNodeInfo] = false
            return false
        }
    }

    override fun isFocusableOrClickable(axeNodeInfo: AxeNodeInfo): Boolean {
        return axeNodeInfo.isScreenReaderFocusable ||
            isActionableForAccessibility(axeNodeInfo)
    }

    private fun isSpeakingNode(node: AxeNodeInfo): Boolean {
        val hasSpeakingCharSequence = node.hasTextToSpeak() || node.hasStateDescription()
        // Children are only inspected (and cached) when the node itself has nothing to speak
        return hasSpeakingCharSequence || node.hasNonActionableSpeakingChildren()
    }

    /**
     * Stops at the first visible, non-actionable child that speaks, directly or through its own
     * children, so later children are neither checked nor cached. A speaking top-level scroll item
     * is cached as focusable, but it counts for this node only when its scroll parent is clickable
     * or long clickable.
     */
    private fun AxeNodeInfo.hasNonActionableSpeakingChildren(): Boolean {
        return hierarchyReference.getChildren(this).any {
            if (it.isVisibleToUser) {
                if (!isFocusableOrClickable(it)) {
                    val isSpeakingNode = isSpeakingNode(it)
                    if (isSpeakingNode && it.isTopLevelScrollItem()) {
                        accessibilityFocusState.visitedNodesCache[it] = true
                        speakingTextState.cacheSpeakingNode(it)
                        val scrollableParent = accessibilityFocusState.topLevelScrollItemsCache[it]
                        // The entry exists because isTopLevelScrollItem has just checked this key.
                        if (!scrollableParent!!.isClickableOrHasClickAction() &&
                            !scrollableParent.isLongClickableOrHasLongClickAction()
                        ) {
                            return@any false
                        }
                    } else {
                        accessibilityFocusState.visitedNodesCache[it] = false
                    }
                    return@any isSpeakingNode
                }
            }
            false
        }
    }

    override fun isActionableForAccessibility(axeNodeInfo: AxeNodeInfo): Boolean {
        return axeNodeInfo.isClickableOrHasClickAction() ||
            axeNodeInfo.isLongClickableOrHasLongClickAction() ||
            axeNodeInfo.isFocusableOrHasFocusAction()
    }

    /**
     * Walks parents up to the root, where getParent gives null; an ancestor that was never
     * evaluated counts as not focusable.
     */
    private fun AxeNodeInfo.hasFocusableAncestor(): Boolean {
        var ancestor: AxeNodeInfo? = hierarchyReference.getParent(this)
        while (ancestor != null) {
            if (accessibilityFocusState.visitedNodesCache[ancestor] == true) {
                return true
            }
            ancestor = hierarchyReference.getParent(ancestor)
        }
        return false
    }

    /**
     * Any non-empty text, content description or hint counts, but only on a node that is important
     * for accessibility.
     */
    private fun AxeNodeInfo.hasTextToSpeak() =
        !(this.text.isNullOrEmpty() && this.contentDescription.isNullOrEmpty() && this.hintText.isNullOrEmpty()) &&
            this.isImportantForAccessibility

    private fun AxeNodeInfo.isTopLevelScrollItem(): Boolean {
        return this in accessibilityFocusState.topLevelScrollItemsCache
    }

    /**
     * Searches depth first and stops descending each branch at the first important or radio-button
     * node. scrollParent is passed down unchanged, so deeply nested items still map to the
     * original container.
     */
    private fun AxeNodeInfo.cacheTopLevelChildren(scrollParent: AxeNodeInfo) {
        val children = hierarchyReference.getChildren(this)
        children.forEach { node ->
            val role = node.role
            // A child is cached when it is important for accessibility or is a RADIO_BUTTON;
            // otherwise the search goes deeper through it.
            if (node.isImportantForAccessibility || role == AndroidElementRole.RADIO_BUTTON) {
                accessibilityFocusState.topLevelScrollItemsCache[node] = scrollParent
            } else {
                node.cacheTopLevelChildren(scrollParent)
            }
        }
    }

    /**
     * A node counts as scrollable when it offers any of the six scroll actions or its role is a
     * list, grid or scroll view.
     */
    private fun AxeNodeInfo.supportScrollAction() = run {
        val scrollActions = listOf(
            AxeAction.SCROLL_UP,
            AxeAction.SCROLL_DOWN,
            AxeAction.SCROLL_RIGHT,
            AxeAction.SCROLL_LEFT,
            AxeAction.SCROLL_FORWARD,
            AxeAction.SCROLL_BACKWARD
        )
        val scrollContainers = listOf(
            AndroidElementRole.LIST,
            AndroidElementRole.GRID,
            AndroidElementRole.SCROLL_VIEW,
            AndroidElementRole.HORIZONTAL_SCROLL_VIEW
        )
        val nodeRole = this.role
        this.actionList.any { it in scrollActions } ||
            nodeRole in scrollContainers
    }

    private fun AxeNodeInfo.isClickableOrHasClickAction() =
        this.isClickable || (this.actionList.contains(AxeAction.CLICK))

    private fun AxeNodeInfo.isLongClickableOrHasLongClickAction() =
        this.isLongClickable || (this.actionList.contains(AxeAction.LONG_CLICK))

    private fun AxeNodeInfo.isFocusableOrHasFocusAction() =
        this.isFocusable || (this.actionList.contains(AxeAction.ACTION_FOCUS))

    private fun AxeNodeInfo.hasStateDescription() =
        !(this.stateDescription.isNullOrEmpty()) ||
            this.isCheckable ||
            this.hasValidRangeInfo()

    /**
     * All three values must be non-null, max must be strictly above min, and current must lie
     * within the bounds, ends included. With min 0, max 100 and current 100 the range is valid;
     * with min 5 and max 5 it is not.
     */
    private fun AxeNodeInfo.hasValidRangeInfo(): Boolean {
        val rangeMax = this.rangeInfoMax ?: return false
        val rangeMin = this.rangeInfoMin ?: return false
        val rangeCurrent = this.rangeInfoCurrent ?: return false
        val sizeValid = rangeMax - rangeMin > 0
        val currentValid = rangeCurrent in rangeMin..rangeMax
        return sizeValid && currentValid
    }

    /**
     * A BUTTON child that is not focusable or clickable is skipped; any other visible child makes
     * this true.
     */
    private fun AxeNodeInfo.hasVisibleChildren(): Boolean {
        hierarchyReference.getChildren(this).forEach {
            if (it.role == AndroidElementRole.BUTTON && !isFocusableOrClickable(it)) {
                return@forEach
            }
            if (it.isVisibleToUser) {
                return true
            }
        }
        return false
    }
}
