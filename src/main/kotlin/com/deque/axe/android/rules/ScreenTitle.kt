/*
 * Reports, on the root view only, whether the screen has a non-blank title, and records that title
 * as the screenTitle prop. A status already set by the base rule's runRule is returned before the
 * title is looked at.
 */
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

    /**
     * Only the root view carries the screen's (window) title.
     */
    override fun isApplicable(axeView: AxeView): Boolean = axeView.isRootView

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        // A non-empty status from the base rule ends the check with that result.
        if (result.status.isNotEmpty())
            return result
        val screenTitle = propCollector("screenTitle", axeView.screenTitle)
        // Null, empty and whitespace-only titles all fail; for example " " fails and "Settings"
        // passes.
        return if (!screenTitle.isNullOrBlank()) {
            RunRuleResult("PASS", "The screen has a title.")
        } else {
            RunRuleResult("FAIL", "The screen has no title. Give each screen a title that describes its topic or purpose.")
        }
    }
}
