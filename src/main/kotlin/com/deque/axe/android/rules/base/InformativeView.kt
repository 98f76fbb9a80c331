/*
 * Base for rules about views that carry text. collectProps stores the visible text and the hint
 * text, and isApplicable accepts a view when either stored value is non-empty.
 */
package com.deque.axe.android.rules.base

import androidx.annotation.CallSuper

import com.deque.axe.android.AxeRuleViewHierarchy
import com.deque.axe.android.AxeView
import com.deque.axe.android.utils.AxeTextUtils
import com.deque.axe.android.wrappers.AxeProps

abstract class InformativeView(
    standard: String,
    impact: Int,
    summary: String,
    experimental: Boolean
) : AxeRuleViewHierarchy(standard, impact, summary, experimental) {
    /**
     * Overrides must call super so both text keys exist before isApplicable reads them.
     */
    @CallSuper
    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        axeProps["Visible Text"] = axeView.text
        axeProps["Hint Text"] = axeView.hintText
    }

    /**
     * Applicability rests only on the two text props, and the parent's isApplicable is not
     * consulted. A view with empty text but a hint still qualifies.
     */
    override fun isApplicable(axeProps: AxeProps): Boolean {
        return (!AxeTextUtils.isNullOrEmpty(axeProps.get("Visible Text", String::class.java)) ||
                !AxeTextUtils.isNullOrEmpty(axeProps.get("Hint Text", String::class.java)))
    }
}
