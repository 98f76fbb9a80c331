/*
 * Declares whether a node's text is reachable, given its ancestor's announced text.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeNodeInfo

interface FocusableTextUtil {
    fun isTextAccessible(axeNodeInfo: AxeNodeInfo, ancestorAnnouncedText: String?): Boolean
}
