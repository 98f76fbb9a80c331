package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.isScrollView
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that an accessibility-focusable view does not sit inside another focusable view.
 */
class NestedFocusableElement : AxeRule(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAVIGATION.getText(), AxeSuccessCriteria.WCAG_243.getText(), AxeImpact.MODERATE.getValue(),
    "A focusable element should not be nested inside another focusable element, so that assistive technologies such as TalkBack do not stop on the same content twice.", false) {

    override fun isApplicable(axeView: AxeView): Boolean =
        propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)

    /**
     * Fails when the view has an accessibility-focusable ancestor. Scroll containers are
     * passed over: focusing a list as a whole is its own stop, not a second stop on an item.
     */
    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        val reference = axeView.scanState.hierarchyReference
        val focusableAncestor = generateSequence(reference.getParentAxeView(axeView)) { reference.getParentAxeView(it) }
            .firstOrNull { it.isAccessibilityFocusable && !it.role.isScrollView() }
        propCollector("Focusable Ancestor ID", focusableAncestor?.let { it.viewIdResourceName ?: it.axeViewId })
        propCollector("Focusable Ancestor Announcement", focusableAncestor?.speakingText?.announcedText)
        return if (focusableAncestor == null) {
            RunRuleResult("PASS", "This focusable element is not nested inside another focusable element.")
        } else {
            RunRuleResult("FAIL", "This focusable element is nested inside another focusable element, so assistive technologies such as TalkBack stop on the same content twice.")
        }
    }
}
