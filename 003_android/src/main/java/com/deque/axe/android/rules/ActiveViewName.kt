package com.deque.axe.android.rules

import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ActiveView
import com.deque.axe.android.wrappers.AxeProps

/**
 * The rule checks that a clickable view has a name a screen reader can announce.
 */
class ActiveViewName : ActiveView(AxeWcagStandard.WCAG_2A.getText(), AxeImpact.CRITICAL.getValue(),
    "Any active (clickable) element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", false) {

    override val category: String = AxeCategory.NAME_ROLE_VALUE.getText()
    override val successCriteria: String = AxeSuccessCriteria.WCAG_412.getText()

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        throw UnsupportedOperationException("ActiveViewName: check not written yet (issue #3)")
    }
}
