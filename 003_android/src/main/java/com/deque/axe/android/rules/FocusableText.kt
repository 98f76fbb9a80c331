package com.deque.axe.android.rules

import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.InformativeView
import com.deque.axe.android.wrappers.AxeProps

/**
 * The rule checks that the visible or hint text of a view reaches a screen reader.
 */
class FocusableText : InformativeView(AxeWcagStandard.WCAG_2A.getText(), AxeImpact.SERIOUS.getValue(),
    "Any element with visible text should have that text available for assistive technologies such as TalkBack, either on itself or through a focusable ancestor.", false) {

    override val category: String = AxeCategory.STRUCTURE.getText()
    override val successCriteria: String = AxeSuccessCriteria.WCAG_131.getText()

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        throw UnsupportedOperationException("FocusableText: check not written yet (issue #3)")
    }
}
