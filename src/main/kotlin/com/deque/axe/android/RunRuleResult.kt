package com.deque.axe.android

/**
 * A rule's answer for one view: PASS, FAIL, INCOMPLETE, IGNORED, or "" when undecided.
 */
data class RunRuleResult(
    @JvmField val status: String,
    @JvmField val summary: String,
)
