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
import com.deque.axe.android.utils.AxeViewExtension

/**
 * The rule checks that an editable text field can be identified by the customer using assistive technology.
 */
class EditTextName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.CRITICAL.getValue(),
    "Any EditText element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", AndroidElementRole.EDIT_TEXT) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        // The field's own text is the value typed into it, not its name. The name comes from its
        // content description, its hint or its label (an explicit labeling view, or the child
        // that holds its label text).
        val labelView = AxeViewExtension.getOtherAxeView(axeView, axeView.labeledById)
        val names = listOfNotNull(
            propCollector("contentDescription", axeView.contentDescription),
            propCollector("Hint Text", axeView.hintText),
            propCollector("labeledByText", findTextOrDescription(labelView?.text ?: labelView?.contentDescription, labelView))
        ).filter { it.isNotBlank() }
        val isAccessibilityFocusable = propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)
        val hasName = when {
            names.isEmpty() -> false
            isAccessibilityFocusable -> true
            else -> {
                // A field that is not focusable is named only through its closest focusable
                // ancestor's announcement.
                val ancestorAnnouncement = propCollector("AncestorAnnouncement", axeView.ancestorProps?.closestFocusableAncestorAnnouncedText)
                !ancestorAnnouncement.isNullOrBlank() && names.any { RuleUtil.matchesAllWords(it, ancestorAnnouncement) }
            }
        }
        return if (hasName) {
            RunRuleResult("PASS", "The EditText has an accessible name from its label, hint or content description.")
        } else {
            RunRuleResult("FAIL", "Any EditText element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the EditText has a label, a hint or a content description.")
        }
    }
}
