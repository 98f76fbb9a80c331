/*
 * Declares three yes-or-no focus and action tests, each on one node.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeNodeInfo

interface AccessibilityFocusUtil {
    fun isAccessibilityFocusable(axeNodeInfo: AxeNodeInfo): Boolean
    fun isFocusableOrClickable(axeNodeInfo: AxeNodeInfo): Boolean
    fun isActionableForAccessibility(axeNodeInfo: AxeNodeInfo): Boolean
}
