/*
 * Runs one accessibility scan: run prepares the configured rules, walks every view under the
 * context's root, and gathers each applicable rule's outcome into one AxeResult. Built-in rules
 * from axeRuleClasses and custom rules run on each view, but only on views that are visible to the
 * user and outside a hidden branch. The screen orientation rule is skipped during the walk and
 * runs once on the root afterwards. At setup, each custom view-hierarchy rule gets its own props
 * map, and that map is copied for every view. A failure of one rule on one view is logged and the
 * walk goes on, while a failure anywhere else makes run return null.
 */
package com.deque.axe.android

import com.deque.axe.android.conf.RuleRunnerConfig
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.utils.AxeTree
import com.deque.axe.android.wrappers.AxeProps
import com.deque.networking.analytics.AnalyticsService

import java.util.HashMap
import java.util.LinkedList

class Axe(
    val axeConf: AxeConf,
    val instrumentationProvider: InstrumentationProvider<*>?,
    private val ruleRunnerConfig: RuleRunnerConfig
) {

    /**
     * These fields are shared by every Axe instance and copied into each result at the end of run,
     * so setting them labels every later scan.
     */
    companion object {
        @JvmField
        var scanName: String? = ""

        @JvmField
        var tags: Set<String> = emptySet()
    }

    @JvmOverloads
    fun run(
        axeContext: AxeContext,
        scanType: String? = null,
        sessionId: String? = null
    ): AxeResult? {
        // This stays null if configuration, setup or the walk throws, and run then returns null.
        var axeResult: AxeResult? = null
        val customRules: MutableList<AxeRule> = LinkedList()
        // Keyed by rule instance; setupRules fills it only for view-hierarchy rules, and
        // oldRuleRunner reads it back.
        val contextProps = HashMap<AxeRule, AxeProps>()
        try {
            ruleRunnerConfig.configureRuleData()
            setupRules(axeContext, customRules, contextProps)
            axeResult = runRulesOnViews(axeContext, customRules, contextProps)
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // The error log is sent whether the scan succeeded or threw, tagged with scanType,
            // which may be null.
            AnalyticsService.sendRuleErrorLog(scanType)
        }
        // Labels are applied only to a result that was actually built; a failed scan gets none.
        axeResult?.apply {
            this.tags = Axe.tags
            this.scanName = Axe.scanName
        }
        // The session id is set only when both the id and the result are non-null.
        sessionId?.let { axeResult?.setSessionId(it) }
        return axeResult
    }

    private fun setupRules(
        axeContext: AxeContext,
        customRules: MutableList<AxeRule>,
        contextProps: MutableMap<AxeRule, AxeProps>
    ) {
        // Built-in rules are set up with the context alone; the rule name key is not needed here.
        ruleRunnerConfig.axeRuleClasses.entries.forEach { (_, axeRule) ->
            axeRule.setup(axeContext)
        }

        ruleRunnerConfig.customRuleClasses.forEach { axeRule ->
            customRules.add(axeRule)
            // A hierarchy rule gets a fresh props map filled during its setup, stored under the
            // rule instance so oldRuleRunner can start each view from a copy of it.
            if (axeRule is AxeRuleViewHierarchy) {
                val contextProp = AxeProps()
                contextProps[axeRule] = contextProp
                axeRule.setup(axeContext, contextProp)
            } else {
                axeRule.setup(axeContext)
            }
        }
    }

    private fun runRulesOnViews(
        axeContext: AxeContext,
        customRules: List<AxeRule>,
        contextProps: MutableMap<AxeRule, AxeProps>
    ): AxeResult {
        val axeResult = AxeResult(axeConf, axeContext)
        // This is read once before the walk and decides only the final orientation step; inside
        // the walk the orientation rule is skipped either way.
        val orientationIgnored = ruleRunnerConfig.ignoredRules.contains(AxeRuleName.SCREEN_ORIENTATION)
        // The callback returns CONTINUE for every view, so neither a hidden view nor a rule error
        // ends the walk.
        axeContext.axeView.forEachRecursive { view ->
            initialLazyProps(view)

            axeResult.apply {
                // Hidden or invisible views still have their lazy properties evaluated above, but
                // no rule runs on them.
                if (view.isVisibleToUser && !view.isInHiddenBranch) {
                    ruleRunnerConfig.axeRuleClasses.entries.forEach { (ruleName, newStyleRule) ->
                        if (ruleName != AxeRuleName.SCREEN_ORIENTATION) {
                            // Each rule runs in its own try, so an exception, including the
                            // empty-summary one from the runners, drops only that rule's result
                            // for this view.
                            try {
                                newRuleRunner(newStyleRule, view, axeResult, ruleName.className)
                            } catch (e: Exception) {
                                handleException(e, ruleName.className, view)
                            }
                        }
                    }
                    // Custom rules are reported under their class's simple name, while built-in
                    // rules use ruleName.className.
                    customRules.forEach { rule ->
                        val ruleName = rule::class.java.simpleName
                        try {
                            if (rule is AxeRuleViewHierarchy) {
                                oldRuleRunner(contextProps, rule, view, axeResult, ruleName)
                            } else {
                                newRuleRunner(rule, view, axeResult, ruleName)
                            }
                        } catch (e: Exception) {
                            handleException(e, ruleName, view)
                        }
                    }
                }
            }
            AxeTree.CallBackResponse.CONTINUE
        }
        if (!orientationIgnored) {
            val rootView = axeContext.axeView
            // Rotation is checked once for the whole screen; with a null provider this stores
            // null.
            rootView.screenCanRotate = instrumentationProvider?.checkCanRotateScreen()
            // If the configuration has no orientation rule, the lookup gives null and nothing
            // runs.
            val orientationRule = ruleRunnerConfig.axeRuleClasses[AxeRuleName.SCREEN_ORIENTATION]
            orientationRule?.apply {
                // This call has no per-rule try, so an exception here reaches run's catch, and run
                // then returns null for the whole scan.
                newRuleRunner(this, axeContext.axeView, axeResult, AxeRuleName.SCREEN_ORIENTATION.className)
            }
        }
        return axeResult
    }

    private fun initialLazyProps(axeView: AxeView) {
        // Forces evaluation of the lazily computed view properties up front.
        axeView.isInHiddenBranch
        axeView.spokenById
        axeView.isTextAccessible
    }

    /**
     * Runs a rule against the view itself and records a result only when the rule applies. The
     * rule's summary is stored on the rule, and the props the rule collected are moved into a
     * fresh map.
     */
    private fun newRuleRunner(
        axeRule: AxeRule,
        axeView: AxeView,
        axeResult: AxeResult,
        ruleName: String
    ) {
        if (axeRule.isApplicable(axeView)) {
            val ruleResult = axeRule.runRule(axeView)
            // A rule that returns no summary throws here; the walk's handler catches it, so no
            // result is added for this view.
            if (ruleResult.summary.isEmpty()) {
                throw Exception("Did you forget to add a summary?")
            }
            axeRule.summary = ruleResult.summary
            val props = AxeProps()
            // The props are copied and then cleared, so this result keeps its own props while the
            // rule's shared map starts empty for the next view.
            props.putAll(axeRule.axeProps)
            axeRule.axeProps.clear()
            axeResult.add(
                AxeRuleResult(
                    result = ruleResult.status,
                    axeRule = axeRule,
                    props = props,
                    axeView = axeView,
                    ruleName = ruleName
                )
            )
        }
    }

    /**
     * Decides applicability and runs the rule on props, not on the view: each view starts from a
     * copy of the props from setup, adds the view's own values through collectProps, and the
     * result keeps that combined map.
     */
    private fun oldRuleRunner(
        contextProps: MutableMap<AxeRule, AxeProps>,
        axeRule: AxeRuleViewHierarchy,
        axeView: AxeView,
        axeResult: AxeResult,
        ruleName: String
    ) {
        val props = AxeProps()
        // setupRules stores an entry for each hierarchy rule it adds to customRules, so this
        // lookup finds one; otherwise the NullPointerException is caught by the walk's handler.
        props.putAll(contextProps[axeRule]!!)
        axeRule.collectProps(axeView, props)
        if (axeRule.isApplicable(props)) {
            val ruleResult = axeRule.runRule(props)
            if (ruleResult.summary.isEmpty()) {
                throw Exception("Did you forget to add a summary?")
            }
            axeRule.summary = ruleResult.summary
            axeResult.add(
                AxeRuleResult(
                    result = ruleResult.status,
                    axeRule = axeRule,
                    props = props,
                    axeView = axeView,
                    ruleName = ruleName
                )
            )
        }
    }

    /**
     * Prints the rule name, view id and stack trace to standard error and queues the message with
     * AnalyticsService, which run's finally block then sends.
     */
    private fun handleException(e: Exception, axeRuleName: String, axeView: AxeView) {
        val errorMessage =
            "rule: $axeRuleName on view id: ${axeView.viewIdResourceName}, error: $e"
        System.err.println("Axe DevTools Android: $errorMessage")
        System.err.println("Axe DevTools Android: ${e.stackTrace.contentToString()}")
        AnalyticsService.addRuleError(errorMessage)
    }
}
