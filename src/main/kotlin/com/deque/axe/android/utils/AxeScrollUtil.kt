/*
 * Declares building a node's scroll container from its parent's container and its screen bounds.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.wrappers.AxeRect

interface AxeScrollUtil {
    fun createScrollContainer(
        axeNodeInfo: AxeNodeInfo,
        parentScroll: AxeScrollDirectionContainer,
        boundsInScreen: AxeRect,
    ): AxeScrollDirectionContainer
}
