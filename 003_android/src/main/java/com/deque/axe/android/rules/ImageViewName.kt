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
 * The rule checks that an image important for accessibility has a text alternative.
 */
class ImageViewName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.TEXT_ALTERNATIVES.getText(), AxeSuccessCriteria.WCAG_111.getText(), AxeImpact.CRITICAL.getValue(),
    "Any informative image should have a text alternative available for assistive technologies such as TalkBack.", AndroidElementRole.IMAGE) {

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        throw UnsupportedOperationException("ImageViewName: check not written yet (issue #3)")
    }
}
