package com.deque.axe.android

import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.wrappers.AxeProps

/**
 * A rule that looks at one view at a time. Axe sets each rule up once per scan, then asks
 * isApplicable and runRule for every view; the props collected on the way go into the result.
 */
abstract class AxeRule(
    @JvmField val standard: String,
    category: String,
    successCriteria: String,
    @JvmField val impact: Int,
    @JvmField var summary: String,
    @JvmField val experimental: Boolean,
) {
    open val category: String = category
    open val successCriteria: String = successCriteria

    /**
     * The rule's name, equal to its class name.
     */
    open val id: String
        get() = javaClass.simpleName

    @Transient
    @JvmField
    val axeProps = AxeProps()

    /**
     * The summary the rule was built with; Axe overwrites [summary] with each verdict.
     */
    private val description: String = summary

    open fun setup(axeContext: AxeContext) {}

    open fun isApplicable(axeView: AxeView): Boolean = true

    /**
     * Answers IGNORED for a view that ignores this rule, and leaves the status empty otherwise so
     * that the rule's own check decides.
     */
    open fun runRule(axeView: AxeView): RunRuleResult {
        val ruleName = AxeRuleName.entries.firstOrNull { it.className == id }
        if (ruleName != null && ruleName in axeView.ignoreRules) {
            return RunRuleResult("IGNORED", description)
        }
        return RunRuleResult("", summary)
    }

    /**
     * Records a value in this rule's props and hands it back.
     */
    fun <T> propCollector(key: String, value: T): T {
        axeProps[key] = value
        return value
    }
}
