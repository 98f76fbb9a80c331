package com.deque.axe.android.rules

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.labeledView
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.AxeTextUtils

/**
 * The rule checks that the accessible name of a control contains its visible label.
 */
class LabelInName : AxeRule(AxeWcagStandard.WCAG_21A.getText(), AxeCategory.NAME_ROLE_VALUE.getText(), AxeSuccessCriteria.WCAG_253.getText(), AxeImpact.SERIOUS.getValue(),
    "The accessible name of an element with a visible label should contain that label, so that Voice Access users can speak what they see.", false) {

    override fun isApplicable(axeView: AxeView): Boolean = visibleLabel(this, axeView) != null

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        val label = visibleLabel(this, axeView) ?: ""
        val name = accessibleName(this, axeView)
        return when {
            RuleUtil.matchesAllWords(label, name) ->
                RunRuleResult("PASS", "The accessible name contains the visible label.")
            axeView.textRecursive.isNullOrBlank() ->
                RunRuleResult("INCOMPLETE", "The visible label was found only by text recognition on the screenshot and is not in the accessible name. Check that the accessible name contains the label shown on screen.")
            else ->
                RunRuleResult("FAIL", "The accessible name does not contain the visible label, so Voice Access users cannot activate the element by speaking what they see. Ensure the content description includes the visible text.")
        }
    }

    companion object {
        /**
         * The label shown on a control: its text and that of its descendants, else the text
         * recognised on the screenshot within it. Null for views that are not labeled controls
         * or show no label.
         */
        internal fun visibleLabel(rule: AxeRule, axeView: AxeView): String? {
            if (!axeView.role.labeledView(axeView.isClickable)) return null
            val text = rule.propCollector("Visible Text", axeView.textRecursive?.takeIf { it.isNotBlank() })
            val recognisedText = rule.propCollector("mlKitText",
                axeView.mlKitIdentifiedTextAndBoundsInScreen.joinToString(" ") { it.text }.ifBlank { null })
            return text ?: recognisedText
        }

        /**
         * What a screen reader names the control: its announced name when it speaks, else its
         * content description or text.
         */
        internal fun accessibleName(rule: AxeRule, axeView: AxeView): String {
            val speakingText = axeView.speakingText
            val name = if (speakingText != null) speakingText.flattenedNameAnnouncement
                else axeView.contentDescription ?: axeView.textRecursive
            return rule.propCollector("Accessible Name", name ?: "")
        }

        /** The words of a text without emoji and special characters, as RuleUtil.matchesAllWords splits them. */
        internal fun words(text: String): List<String> =
            AxeTextUtils.stripSpecialCharacters(AxeTextUtils.stripEmoji(text)).split("\\s+".toRegex()).filter { it.isNotEmpty() }
    }
}
