package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ActiveView
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.AxeViewExtension
import com.deque.axe.android.wrappers.AxeProps

/**
 * The rule checks that a clickable view has a name a screen reader can announce.
 */
class ActiveViewName : ActiveView(AxeWcagStandard.WCAG_2A.getText(), AxeImpact.CRITICAL.getValue(),
    "Any active (clickable) element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", false) {

    override val category: String = AxeCategory.NAME_ROLE_VALUE.getText()
    override val successCriteria: String = AxeSuccessCriteria.WCAG_412.getText()

    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        axeProps["isAccessibilityFocusable"] = axeView.isAccessibilityFocusable
        axeProps["nameAnnouncement"] = axeView.speakingText?.flattenedNameAnnouncement
        axeProps["labelAnnouncement"] = axeView.speakingText?.labeledByAnnouncement
        axeProps["hintAnnouncement"] = axeView.speakingText?.hintAnnouncement
        // A view that is not focusable can only be named by its closest focusable ancestor, so
        // its own names (with those of its descendants) are kept to be matched against that
        // ancestor's announcement.
        if (!axeView.isAccessibilityFocusable) {
            axeProps["AncestorAnnouncement"] = axeView.ancestorProps?.closestFocusableAncestorAnnouncedText
            axeProps["contentDescription"] = axeView.contentDescriptionRecursive
            axeProps["Visible Text"] = axeView.textRecursive
            axeProps["labeledByText"] = AxeViewExtension.getOtherAxeView(axeView, axeView.labeledById)?.text
        }
    }

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        val result = super.runRule(axeProps)
        if (result.status.isNotEmpty())
            return result
        val hasName = if (axeProps["isAccessibilityFocusable"] == true) {
            // A focusable view needs its own flattened name, its hint or the announcement of its
            // labeling view.
            !axeProps.get("nameAnnouncement", String::class.java).isNullOrBlank() ||
                    !axeProps.get("labelAnnouncement", String::class.java).isNullOrBlank() ||
                    !axeProps.get("hintAnnouncement", String::class.java).isNullOrBlank()
        } else {
            val ancestorAnnouncement = axeProps.get("AncestorAnnouncement", String::class.java)
            !ancestorAnnouncement.isNullOrBlank() && listOf("contentDescription", "Visible Text", "labeledByText").any {
                RuleUtil.matchesAllWords(axeProps.get(it, String::class.java) ?: "", ancestorAnnouncement)
            }
        }
        return if (hasName) {
            RunRuleResult("PASS", "The active element has an accessible name.")
        } else {
            RunRuleResult("FAIL", "Any active (clickable) element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the element has text, a content description or an associated label.")
        }
    }
}
