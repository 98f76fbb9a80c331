/*
 * Base for rules that only check clickable views. collectProps records clickability and class
 * name, and isApplicable reads that recorded flag back before deferring to the parent's own test.
 */
package com.deque.axe.android.rules.base

import androidx.annotation.CallSuper

import com.deque.axe.android.AxeRuleViewHierarchy
import com.deque.axe.android.AxeView
import com.deque.axe.android.wrappers.AxeProps

abstract class ActiveView(standard: String, impact: Int, summary: String, experimental: Boolean) :
    AxeRuleViewHierarchy(standard, impact, summary, experimental) {
    /**
     * Overrides must call super, or the isActive key that isApplicable reads is never set.
     */
    @CallSuper
    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        axeProps["isActive"] = axeView.isClickable
        axeProps["className"] = axeView.className
    }

    override fun isApplicable(axeProps: AxeProps): Boolean {
        // The cast assumes collectProps already ran for these props, so the key is present.
        val isActive = axeProps["isActive"] as Boolean
        return isActive && super.isApplicable(axeProps)
    }
}
