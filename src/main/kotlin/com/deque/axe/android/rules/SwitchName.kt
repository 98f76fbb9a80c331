package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ModifiableViewName
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.AxeViewExtension

/**
 * The rule checks the switch must be identifiable by the customer using assistive technology.
 */
class SwitchName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.SERIOUS.getValue(),
    "Any Switch element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", AndroidElementRole.SWITCH) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        val isAccessibilityFocusable = propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)
        val nameAnnouncement = propCollector("nameAnnouncement", axeView.speakingText?.flattenedNameAnnouncement)
        val labelAnnouncement = propCollector("labelAnnouncement", axeView.speakingText?.labeledByAnnouncement)
        val hasName = if (isAccessibilityFocusable) {
            // A focusable switch needs its own flattened name or the announcement of its labeling view.
            !nameAnnouncement.isNullOrBlank() || !labelAnnouncement.isNullOrBlank()
        } else {
            // A switch that is not focusable is named only when its closest focusable ancestor
            // announces its content description, its text or the text of its labeling view.
            val ancestorAnnouncement = propCollector("AncestorAnnouncement", axeView.ancestorProps?.closestFocusableAncestorAnnouncedText)
            !ancestorAnnouncement.isNullOrBlank() && listOf(
                propCollector("contentDescription", axeView.contentDescription ?: ""),
                propCollector("Visible Text", axeView.text ?: ""),
                propCollector("labeledByText", AxeViewExtension.getOtherAxeView(axeView, axeView.labeledById)?.text ?: "")
            ).any { RuleUtil.matchesAllWords(it, ancestorAnnouncement) }
        }
        return if (hasName) {
            RunRuleResult("PASS", "The Switch has appropriate accessible name attached to it.")
        } else {
            RunRuleResult("FAIL", "Any Switch element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the Switch has text or an associated label.")
        }
    }
}
