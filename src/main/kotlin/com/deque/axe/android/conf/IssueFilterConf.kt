/*
 * Holds one issue filter flag, off by default: visibility.
 */
package com.deque.axe.android.conf

data class IssueFilterConf(
    @JvmField var onlyShowResultsVisibleToUser: Boolean = false,
)
