/*
 * Builds the scroll directions for a node from its parent container's directions plus at most one
 * direction of its own. The node's own direction needs a forward or backward scroll action.
 * Explicit up/down or left/right actions then choose vertical or horizontal. With neither, the
 * layout of its children decides. The returned container has the same type as parentScroll, so the
 * result for a node can be passed in for its nested nodes.
 */
package com.deque.axe.android.accessibilitynodeutils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainerImpl
import com.deque.axe.android.utils.AxeScrollUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.wrappers.AxeRect

class AxeScrollUtilImpl(
    private val hierarchyReference: AxeViewHierarchyReference,
) : AxeScrollUtil {
    override fun createScrollContainer(
        axeNodeInfo: AxeNodeInfo,
        parentScroll: AxeScrollDirectionContainer,
        boundsInScreen: AxeRect,
    ): AxeScrollDirectionContainer {
        val scrollList: MutableList<AxeScrollDirection> = mutableListOf()
        // Outer directions are copied first, so nested containers accumulate every enclosing
        // scroll direction.
        scrollList.addAll(parentScroll.scrollList)
        // Determine the scrolling direction based on the available action sets.
        val hasScrollForward = axeNodeInfo.actionList.contains(AxeAction.SCROLL_FORWARD)
        val hasScrollBackward = axeNodeInfo.actionList.contains(AxeAction.SCROLL_BACKWARD)
        val hasVerticalScrollAction =
            axeNodeInfo.actionList.contains(AxeAction.SCROLL_UP) ||
                axeNodeInfo.actionList.contains(AxeAction.SCROLL_DOWN)
        val hasHorizontalScrollAction =
            axeNodeInfo.actionList.contains(AxeAction.SCROLL_RIGHT) ||
                axeNodeInfo.actionList.contains(AxeAction.SCROLL_LEFT)
        // If the scroll action isn't present, we assume the node can't scroll in one direction.
        if (hasScrollForward || hasScrollBackward) {
            // Vertical actions are tested first, so a node with both up/down and left/right
            // actions is recorded only as vertical.
            if (hasVerticalScrollAction) {
                scrollList.add(
                    AxeScrollDirection.ScrollVertical(
                        boundsInScreen,
                        hasScrollForward,
                        hasScrollBackward,
                    ),
                )
            } else if (hasHorizontalScrollAction) {
                scrollList.add(
                    AxeScrollDirection.ScrollHorizontal(
                        boundsInScreen,
                        hasScrollForward,
                        hasScrollBackward,
                    ),
                )
            } else if (checkForVerticallyStackedViews(axeNodeInfo)) {
                // With no explicit direction actions, children stacked top to bottom make the
                // container vertical. Otherwise the final branch records it as horizontal.
                scrollList.add(
                    AxeScrollDirection.ScrollVertical(
                        boundsInScreen,
                        hasScrollForward,
                        hasScrollBackward,
                    ),
                )
            } else {
                scrollList.add(
                    AxeScrollDirection.ScrollHorizontal(
                        boundsInScreen,
                        hasScrollForward,
                        hasScrollBackward,
                    ),
                )
            }
        }
        // A node with neither forward nor backward adds nothing, so its container holds only the
        // parent's directions.
        return AxeScrollDirectionContainerImpl(scrollList)
    }

    /**
     * True when any child after the first starts at or below the first child's bottom edge. For
     * example, a first child with bottom 100 and a second with top 120 gives true. With zero or
     * one child the result is false.
     */
    private fun checkForVerticallyStackedViews(node: AxeNodeInfo): Boolean {
        val childrenBounds = mutableListOf<AxeRect>()
        hierarchyReference.getChildren(node).forEach {
            childrenBounds.add(it.boundsInScreen)
        }
        // Each later child is compared only with the first child, not with its neighbour.
        childrenBounds.drop(1).forEach { rect ->
            if (rect.top >= childrenBounds[0].bottom) {
                return true
            }
        }
        return false
    }
}
