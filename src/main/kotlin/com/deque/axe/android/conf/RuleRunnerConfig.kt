package com.deque.axe.android.conf

import com.deque.axe.android.AxeRule
import com.deque.axe.android.rules.AxeRuleName

/**
 * The rules a scan runs, the custom rules it adds and the rules it ignores, globally or by view
 * resource name.
 */
interface RuleRunnerConfig {
    val axeRuleClasses: HashMap<AxeRuleName, AxeRule>
    val customRuleClasses: HashSet<AxeRule>
    val ignoredRules: HashSet<AxeRuleName>
    val ignoreByViewIdResourceName: HashMap<String, HashSet<AxeRuleName>>

    fun configureRuleData()
}
