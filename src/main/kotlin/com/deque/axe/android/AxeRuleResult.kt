/*
 * Holds one verdict with the rule's metadata copied in beside it, so the verdict can be read
 * without the rule.
 */
package com.deque.axe.android

import com.deque.axe.android.wrappers.AxeProps

/**
 * The answer of one rule for one view.
 */
class AxeRuleResult(
    @JvmField val ruleId: String?,
    @JvmField val ruleSummary: String?,
    @JvmField val axeViewId: String?,
    @JvmField val status: String?,
    @JvmField var impact: Int,
    @JvmField val standard: String?,
    @JvmField val category: String?,
    @JvmField val successCriteria: String?,
    @JvmField val props: AxeProps?,
    @JvmField val isVisibleToUser: Boolean = true,
) {
    /**
     * Reads the rule's summary, impact, standard, category and success criteria at the moment of
     * the call. Since summary is a var the rule overwrites with each verdict, the stored summary
     * is the current one. ruleId comes from ruleName, not from axeRule.id.
     */
    constructor(
        result: String,
        axeRule: AxeRule,
        props: AxeProps,
        axeView: AxeView,
        ruleName: String,
    ) : this(
        ruleName,
        axeRule.summary,
        axeView.axeViewId,
        result,
        axeRule.impact,
        axeRule.standard,
        axeRule.category,
        axeRule.successCriteria,
        props,
        axeView.isVisibleToUser,
    )
}
