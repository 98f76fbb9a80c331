package com.deque.axe.android.rules

import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ActiveView
import com.deque.axe.android.wrappers.AxeProps

/**
 * The rule checks that a clickable view does not sit inside another clickable view.
 */
class NestedActiveControl : ActiveView(AxeWcagStandard.WCAG_2A.getText(), AxeImpact.SERIOUS.getValue(),
    "An active (clickable) element should not be nested inside another active element, so that assistive technologies such as TalkBack and Voice Access can reach and activate each control.", false) {

    override val category: String = AxeCategory.NAME_ROLE_VALUE.getText()
    override val successCriteria: String = AxeSuccessCriteria.WCAG_412.getText()

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        throw UnsupportedOperationException("NestedActiveControl: check not written yet (issue #4)")
    }
}
