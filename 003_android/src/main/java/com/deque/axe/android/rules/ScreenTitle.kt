package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks that the root view of the screen has a title.
 */
class ScreenTitle : AxeRule(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAVIGATION.getText(), AxeSuccessCriteria.WCAG_242.getText(), AxeImpact.SERIOUS.getValue(),
    "Each screen should have a title that describes its topic or purpose, available for assistive technologies such as TalkBack.", false) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        throw UnsupportedOperationException("ScreenTitle: check not written yet (issue #4)")
    }
}
