package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that an element with touch actions can also be reached and activated by
 * assistive technology. A null standard or summary falls back to the rule's own.
 */
open class InaccessibleAction(
    standard: String?,
    impact: Int,
    summary: String?,
    experimental: Boolean
) : AxeRule(standard ?: STANDARD, AxeCategory.KEYBOARD.getText(), AxeSuccessCriteria.WCAG_211.getText(), impact,
    summary ?: SUMMARY, experimental) {

    constructor() : this(STANDARD, AxeImpact.CRITICAL.getValue(), SUMMARY, false)

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("InaccessibleAction: check not written yet (issue #4)")
    }

    private companion object {
        val STANDARD = AxeWcagStandard.WCAG_2A.getText()
        const val SUMMARY = "Any element with an action should be reachable and actionable by assistive technologies such as TalkBack and Voice Access."
    }
}
