package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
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

    /**
     * Adds whether any ancestor is interactive (clickable, long-clickable or with a click, long
     * click or custom action), as handed down in the view's ancestor props.
     */
    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        axeProps["hasInteractiveAncestor"] = axeView.ancestorProps?.hasInteractiveAncestor == true
    }

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        return if (axeProps["hasInteractiveAncestor"] == true) {
            RunRuleResult("FAIL", "This active element is nested inside another active element. Assistive technologies may activate the outer element instead, or not reach this one; place the controls side by side.")
        } else {
            RunRuleResult("PASS", "This active element is not nested inside another active element.")
        }
    }
}
