/*
 * Decides whether a checkbox view has an accessible name, returning a PASS or FAIL RunRuleResult.
 * It first runs the base ModifiableViewName check and returns that result unchanged when it
 * already carries a status. Otherwise it reads focusability and the spoken name and label text
 * from the AxeView, recording each through propCollector. Non-focusable checkboxes are judged by
 * comparing their own texts against the text announced by their closest focusable ancestor.
 */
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

/*
        The rule checks the checkbox must be identifiable by the customer using assistive technology.
    */
class CheckBoxName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_412.getText(), AxeImpact.SERIOUS.getValue(),
    "Any CheckBox element should have an accessible name available for assistive technologies such as TalkBack and Voice Access.", AndroidElementRole.CHECK_BOX) {

    override fun runRule(
        axeView: AxeView
    ): RunRuleResult {
        val nameResult = super.runRule(axeView)
        // A non-empty status means the base check already gave a verdict, so the checks below run
        // only when that status is empty.
        if(nameResult.status.isNotEmpty())
            return nameResult
        val isAccessibilityFocusable = propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)
        val nameAnnouncement = propCollector("nameAnnouncement",axeView.speakingText?.flattenedNameAnnouncement)
        // The null-safe call compared with true turns a missing announcement into false, so null,
        // "" and "  " all count as having no name.
        val hasAAName = nameAnnouncement?.isNotBlank() == true
        val labelAnnouncement = propCollector("labelAnnouncement",axeView.speakingText?.labeledByAnnouncement)
        val hasAAReference = labelAnnouncement?.isNotBlank() == true
        // For example, a focusable checkbox with a blank name but a non-blank labeled-by
        // announcement passes here.
        return if(isAccessibilityFocusable && (hasAAName || hasAAReference)) {
            RunRuleResult("PASS", "The Checkbox has appropriate accessible name attached to it.")
        } else if(!isAccessibilityFocusable) {
            // A non-focusable checkbox passes when its focusable ancestor announces one of its names.
            val ancestorAnnouncement = propCollector("AncestorAnnouncement",axeView.ancestorProps?.closestFocusableAncestorAnnouncedText)
            // A null or blank ancestor text gives the FAIL in the inner else branch.
            if(ancestorAnnouncement != null && ancestorAnnouncement.isNotBlank()) {
                // Null view texts become "" so that matchesAllWords always receives non-null
                // strings.
                val contentDescription = propCollector("contentDescription",axeView.contentDescription ?: "")
                val visibleText = propCollector("Visible Text",axeView.text ?: "")
                // The label text comes from the view found by labeledById, or "" when no such view
                // is found.
                val labeledBy = propCollector("labeledByText",AxeViewExtension.getOtherAxeView(axeView, axeView.labeledById)?.text ?: "")
                // One matching source is enough, and the || chain stops at the first match.
                val allWordsCheck = RuleUtil.matchesAllWords(contentDescription,ancestorAnnouncement) ||
                        RuleUtil.matchesAllWords(visibleText,ancestorAnnouncement)||
                        RuleUtil.matchesAllWords(labeledBy,ancestorAnnouncement)
                if(allWordsCheck) {
                    RunRuleResult("PASS", "The Checkbox has appropriate accessible name attached to it.")
                }else{
                    RunRuleResult("FAIL", "Any CheckBox element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the CheckBox has text or an associated label.")
                }
            } else {
                RunRuleResult("FAIL", "Any CheckBox element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the CheckBox has text or an associated label.")
            }
        } else {
            // This branch is reached only when the checkbox is focusable but both its name and
            // label announcements are blank.
            RunRuleResult("FAIL", "Any CheckBox element should have an accessible name available for assistive technologies such as TalkBack and Voice Access. Ensure the CheckBox has text or an associated label.")
        }
    }
}
