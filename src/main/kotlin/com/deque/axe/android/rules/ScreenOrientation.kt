package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard

/**
 * The rule checks, once per scan on the root view, that the screen can rotate.
 */
class ScreenOrientation : AxeRule(AxeWcagStandard.WCAG_21AA.getText(), AxeCategory.STRUCTURE.getText(), AxeSuccessCriteria.WCAG_134.getText(), AxeImpact.SERIOUS.getValue(),
    "The screen should not be locked to one display orientation, portrait or landscape, unless a specific orientation is essential.", false) {

    /**
     * Applies only when the scan knows whether the screen can rotate; without an instrumentation
     * provider, as in AxeRunner's scans, it is unknown and the rule gives no result.
     */
    override fun isApplicable(axeView: AxeView): Boolean =
        propCollector("screenCanRotate", axeView.screenCanRotate) != null

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        return if (axeView.screenCanRotate == true) {
            RunRuleResult("PASS", "The screen can be shown in both portrait and landscape orientation.")
        } else {
            RunRuleResult("FAIL", "The screen is locked to one display orientation. Allow it to rotate unless a specific orientation is essential.")
        }
    }
}
