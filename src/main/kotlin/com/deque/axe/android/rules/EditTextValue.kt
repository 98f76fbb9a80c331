package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ModifiableViewName
import com.deque.axe.android.rules.utils.RuleUtil

/**
 * The rule checks that the value of an editable text field is not masked by its content description.
 */
class EditTextValue : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.SERIOUS.getValue(),
    "The value entered in an EditText element should be available to assistive technologies such as TalkBack; a content description should not hide it.", AndroidElementRole.EDIT_TEXT) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        // A screen reader speaks a field's content description in place of its text, so a
        // content description that does not hold the entered value hides it.
        val contentDescription = propCollector("contentDescription", axeView.contentDescription)
        val value = propCollector("value", axeView.value ?: axeView.text)
        return when {
            contentDescription.isNullOrBlank() ->
                RunRuleResult("PASS", "The value of the EditText is available to assistive technologies.")
            value.isNullOrBlank() ->
                RunRuleResult("INCOMPLETE", "The EditText has a content description and no value yet. Check that a value entered in it is still announced by assistive technologies such as TalkBack.")
            RuleUtil.matchesAllWords(value, contentDescription) ->
                RunRuleResult("PASS", "The content description of the EditText announces its value.")
            else ->
                RunRuleResult("FAIL", "The content description of the EditText hides its value from assistive technologies such as TalkBack. Remove the content description and name the field with a label or a hint.")
        }
    }
}
