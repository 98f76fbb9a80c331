package com.deque.axe.android

import com.deque.axe.android.wrappers.AxeProps

/**
 * A rule written against collected props: collectProps fills the props for a view, then
 * isApplicable and runRule read them. When Axe runs it as a view rule, each view starts from the
 * props made in setup.
 */
abstract class AxeRuleViewHierarchy(
    standard: String,
    impact: Int,
    summary: String,
    experimental: Boolean,
) : AxeRule(standard, "", "", impact, summary, experimental) {

    @Transient
    private val contextProps = AxeProps()

    open fun setup(axeContext: AxeContext, axeProps: AxeProps) {}

    open fun collectProps(axeView: AxeView, axeProps: AxeProps) {}

    open fun isApplicable(axeProps: AxeProps): Boolean = true

    open fun runRule(axeProps: AxeProps): RunRuleResult = RunRuleResult("", summary)

    override fun setup(axeContext: AxeContext) {
        contextProps.clear()
        setup(axeContext, contextProps)
    }

    override fun isApplicable(axeView: AxeView): Boolean {
        axeProps.clear()
        axeProps.putAll(contextProps)
        collectProps(axeView, axeProps)
        return isApplicable(axeProps)
    }

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        return if (result.status.isNotEmpty()) result else runRule(axeProps)
    }
}
