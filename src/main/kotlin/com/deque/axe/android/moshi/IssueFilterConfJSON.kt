/*
 * Mirrors IssueFilterConf for JSON, copying its single visibility flag in each direction.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.conf.IssueFilterConf

internal data class IssueFilterConfJSON(
  var onlyShowResultsVisibleToUser: Boolean,
) {
  internal constructor(issueFilterConf: IssueFilterConf) : this(
    onlyShowResultsVisibleToUser = issueFilterConf.onlyShowResultsVisibleToUser,
  )

  /**
   * Rebuilds the local conf from that flag alone.
   */
  fun toLocalModel() = IssueFilterConf(onlyShowResultsVisibleToUser)
}
