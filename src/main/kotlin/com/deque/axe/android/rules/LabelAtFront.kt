/*
 * Checks that a control's accessible name begins with its visible label, using LabelInName's
 * helpers to find the label, the name and their words. The rule applies only where a visible label
 * is found. A mismatch fails unless the view and its descendants carry no text of their own, in
 * which case it is left for review.
 */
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
 * The rule checks that the visible label of a control starts its accessible name.
 */
class LabelAtFront : AxeRule(AxeWcagStandard.BEST_PRACTICE.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_253.getText(), AxeImpact.MODERATE.getValue(),
    "The accessible name of an element with a visible label should start with that label, so that Voice Access users can speak what they see.", false) {

    override fun isApplicable(axeView: AxeView): Boolean = LabelInName.visibleLabel(this, axeView) != null

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        // isApplicable required a label before this point, so the empty fallback only satisfies
        // the nullable type.
        val label = LabelInName.visibleLabel(this, axeView) ?: ""
        // The label must match the first words of the name, as many as the label has.
        val nameFront = propCollector("Name Start", LabelInName.words(LabelInName.accessibleName(this, axeView))
            .take(LabelInName.words(label).size).joinToString(" "))
        return when {
            // For example, a two-word label "Send message" is compared against the name's first
            // two words. The name "Send message now" gives "Send message" here, while "Quickly
            // send message" gives "Quickly send".
            RuleUtil.matchesAllWords(label, nameFront) ->
                RunRuleResult("PASS", "The accessible name starts with the visible label.")
            // With no text of its own, the label did not come from the view's text, so a mismatch
            // is reported as INCOMPLETE rather than as a failure.
            axeView.textRecursive.isNullOrBlank() ->
                RunRuleResult("INCOMPLETE", "The visible label was found only by text recognition on the screenshot and does not start the accessible name. Check that the accessible name starts with the label shown on screen.")
            else ->
                RunRuleResult("FAIL", "The accessible name does not start with the visible label. Put the visible text at the front of the content description, so that Voice Access users can speak what they see.")
        }
    }
}
