package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks the contrast between text and its background, sampled from the screenshot.
 */
class ColorContrast : AxeRule(AxeWcagStandard.WCAG_2AA.getText(), AxeCategory.COLOR.getText(), AxeSuccessCriteria.WCAG_143.getText(), AxeImpact.SERIOUS.getValue(),
    "Text should have a contrast ratio of at least 4.5:1 with its background, or 3:1 for large text.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("ColorContrast: check not written yet (issue #5)")
    }
}
