package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that the text of nested elements is announced by their focusable container.
 */
class NestedElementName : AxeRule(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.SERIOUS.getValue(),
    "The text of elements nested inside a focusable element should be included in that element's announcement for assistive technologies such as TalkBack.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("NestedElementName: check not written yet (issue #3)")
    }
}
