package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that an accessibility-focusable view does not sit inside another focusable view.
 */
class NestedFocusableElement : AxeRule(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAVIGATION.getText(), AxeSuccessCriteria.WCAG_243.getText(), AxeImpact.MODERATE.getValue(),
    "A focusable element should not be nested inside another focusable element, so that assistive technologies such as TalkBack do not stop on the same content twice.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("NestedFocusableElement: check not written yet (issue #4)")
    }
}
