package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ModifiableViewName

/**
 * The rule checks that an editable text field can be identified by the customer using assistive technology.
 */
class EditTextName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.CRITICAL.getValue(),
    "Any EditText element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", AndroidElementRole.EDIT_TEXT) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        throw UnsupportedOperationException("EditTextName: check not written yet (issue #3)")
    }
}
