package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * Rule for the 44dp minimum touch target size check.
 */
class TouchSizeWcag : AxeRule(AxeWcagStandard.WCAG_21AAA.getText(), AxeCategory.KEYBOARD.getText(), AxeSuccessCriteria.WCAG_255.getText(), AxeImpact.MODERATE.getValue(),
    "Both the height and width of an interactive element should be at least 44dp.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("TouchSizeWcag: check not written yet (issue #4)")
    }
}
