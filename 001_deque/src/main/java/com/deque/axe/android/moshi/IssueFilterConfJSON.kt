package com.deque.axe.android.moshi

import com.deque.axe.android.conf.IssueFilterConf

/**
 * Serializable mirror of IssueFilterConf carrying only the visibility filter flag.
 */
internal data class IssueFilterConfJSON(var onlyShowResultsVisibleToUser: Boolean) {
    constructor(issueFilterConf: IssueFilterConf) : this(onlyShowResultsVisibleToUser = issueFilterConf.onlyShowResultsVisibleToUser)
}
