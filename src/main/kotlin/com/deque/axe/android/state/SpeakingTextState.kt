/*
 * Holds mutable caches keyed by AxeNodeInfo, plus a list that cacheSpeakingNode appends to.
 */
package com.deque.axe.android.state

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeSpeakingText

data class SpeakingTextState(
  val speakingNodesCache: MutableList<AxeNodeInfo> = mutableListOf(),
  val spokenByCache: MutableMap<AxeNodeInfo, AxeNodeInfo?> = mutableMapOf(),
  val nodeToAxeSpeakingTextCache: MutableMap<AxeNodeInfo, AxeSpeakingText?> = mutableMapOf(),
) {
  /**
   * Appends without checking for duplicates, so caching one node twice leaves two entries.
   */
  fun cacheSpeakingNode(speakingNode: AxeNodeInfo) {
    speakingNodesCache.add(speakingNode)
  }
}
