package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.InformativeView
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.wrappers.AxeProps

/**
 * The rule checks that the visible or hint text of a view reaches a screen reader.
 */
class FocusableText : InformativeView(AxeWcagStandard.WCAG_2A.getText(), AxeImpact.SERIOUS.getValue(),
    "Any element with visible text should have that text available for assistive technologies such as TalkBack, either on itself or through a focusable ancestor.", false) {

    override val category: String = AxeCategory.STRUCTURE.getText()
    override val successCriteria: String = AxeSuccessCriteria.WCAG_131.getText()

    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        val ancestorAnnouncement = axeView.ancestorProps?.closestFocusableAncestorAnnouncedText
        axeProps["isAccessibilityFocusable"] = axeView.isAccessibilityFocusable
        axeProps["AncestorAnnouncement"] = ancestorAnnouncement
        axeProps["Announcement"] = axeView.speakingText?.announcedText
        // Text-only elements worked this out when they were built; for other views the scan's
        // focusable-text utility decides from the captured node.
        val node = axeView.scanState.hierarchyReference.hierarchyState.axeNodeHierarchy[axeView.axeViewId]
        axeProps["isTextAccessible"] = axeView.isTextAccessible
            ?: node?.let { axeView.scanState.focusableTextUtil.isTextAccessible(it, ancestorAnnouncement) }
    }

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        val result = super.runRule(axeProps)
        if (result.status.isNotEmpty())
            return result
        val isAccessible = if (!axeProps.get("Visible Text", String::class.java).isNullOrEmpty()) {
            axeProps["isTextAccessible"] == true
        } else {
            // Only a hint is shown: it must be part of the view's own announcement or of its
            // closest focusable ancestor's.
            val announcement = axeProps.get("Announcement", String::class.java)
                ?: axeProps.get("AncestorAnnouncement", String::class.java) ?: ""
            RuleUtil.matchesAllWords(axeProps.get("Hint Text", String::class.java) ?: "", announcement)
        }
        return if (isAccessible) {
            RunRuleResult("PASS", "The visible text is available to assistive technologies.")
        } else {
            RunRuleResult("FAIL", "Any element with visible text should have that text available for assistive technologies such as TalkBack. Make the element focusable, or ensure the text is part of the announcement of its focusable ancestor or of the element it labels.")
        }
    }
}
