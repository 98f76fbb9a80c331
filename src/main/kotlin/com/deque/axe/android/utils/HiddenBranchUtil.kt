/*
 * Declares building a view's trimmed branch and testing whether a view is in a hidden branch.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeView

interface HiddenBranchUtil {
    fun buildTrimmedBranch(axeView: AxeView)
    fun isNodeInHiddenBranch(axeView: AxeView): Boolean
}
