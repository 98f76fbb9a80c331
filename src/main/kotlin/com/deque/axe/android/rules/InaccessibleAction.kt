package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.utils.RuleUtil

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

    /**
     * Applies to views with a touch action: clickable, long-clickable, or offering a click, long
     * click or custom action.
     */
    override fun isApplicable(axeView: AxeView): Boolean = RuleUtil.hasInteractiveAction(this, axeView)

    /**
     * Assistive technology reaches and activates a view through accessibility focus, so an
     * interactive view passes only when it can take that focus itself.
     */
    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        val isImportant = propCollector("isImportantForAccessibility", axeView.isImportantForAccessibility)
        val isAccessibilityFocusable = propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)
        return when {
            isAccessibilityFocusable ->
                RunRuleResult("PASS", "The element's actions can be reached and activated by assistive technologies.")
            !isImportant ->
                RunRuleResult("FAIL", "The element has actions but is hidden from assistive technologies (not important for accessibility), so TalkBack and Voice Access cannot reach or activate it.")
            else ->
                RunRuleResult("FAIL", "The element has actions but cannot take accessibility focus, so TalkBack and Voice Access cannot reach or activate it on its own. Make it focusable and give it a name.")
        }
    }

    private companion object {
        val STANDARD = AxeWcagStandard.WCAG_2A.getText()
        const val SUMMARY = "Any element with an action should be reachable and actionable by assistive technologies such as TalkBack and Voice Access."
    }
}
