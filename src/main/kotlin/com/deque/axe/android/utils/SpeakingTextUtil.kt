/*
 * Declares finding a node's spoken text, which may be null, and its speaking ancestor.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeSpeakingText

interface SpeakingTextUtil {
    fun speakingText(axeNodeInfo: AxeNodeInfo): AxeSpeakingText?
    fun getSpeakingAncestor(axeNodeInfo: AxeNodeInfo): AxeNodeInfo?
}
