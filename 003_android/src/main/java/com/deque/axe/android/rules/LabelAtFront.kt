package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that the visible label of a control starts its accessible name.
 */
class LabelAtFront : AxeRule(AxeWcagStandard.BEST_PRACTICE.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_253.getText(), AxeImpact.MODERATE.getValue(),
    "The accessible name of an element with a visible label should start with that label, so that Voice Access users can speak what they see.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("LabelAtFront: check not written yet (issue #3)")
    }
}
