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
 * The rule checks that the text of nested elements is announced by their focusable container.
 */
class NestedElementName : AxeRule(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.SERIOUS.getValue(),
    "The text of elements nested inside a focusable element should be included in that element's announcement for assistive technologies such as TalkBack.", false) {

    /**
     * Applies to an element with a name (its content description, else its text) that is not
     * focusable itself but sits inside a focusable element, which is then the only way its name
     * is announced.
     */
    override fun isApplicable(axeView: AxeView): Boolean =
        !axeView.isAccessibilityFocusable &&
                axeView.ancestorProps?.hasAccessibilityFocusableAncestor == true &&
                !nestedName(axeView).isNullOrBlank()

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        val name = propCollector("Nested Name", nestedName(axeView)) ?: ""
        // A node folded into a speaking node's announcement, or a label spoken by the element it
        // labels, records that speaking node as spokenById.
        val spokenById = propCollector("spokenById", axeView.spokenById)
        val ancestorAnnouncement = propCollector("AncestorAnnouncement", axeView.ancestorProps?.closestFocusableAncestorAnnouncedText)
        return if (spokenById != null || RuleUtil.matchesAllWords(name, ancestorAnnouncement ?: "")) {
            RunRuleResult("PASS", "The name of the nested element is announced by its focusable container.")
        } else {
            RunRuleResult("FAIL", "The name of this nested element is not part of its focusable container's announcement, so assistive technologies such as TalkBack never speak it. Ensure the container's content description includes it, or let the container announce its children.")
        }
    }

    private fun nestedName(axeView: AxeView): String? =
        axeView.contentDescription.takeUnless { it.isNullOrEmpty() } ?: axeView.text
}
