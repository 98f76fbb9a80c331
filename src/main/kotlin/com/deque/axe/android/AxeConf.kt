package com.deque.axe.android

import com.deque.axe.android.conf.IssueFilterConf
import com.deque.axe.android.conf.RuleConf

/**
 * A scan's configuration: the standards and rule ids it names, the description of each rule
 * (rules, keyed by rule class name), the issue filter, and the custom rules run beside the
 * built-in ones, instantiated through their no-argument constructor.
 */
class AxeConf @JvmOverloads constructor(
    @JvmField var standards: Set<String> = emptySet(),
    @JvmField var ruleIds: Set<String> = emptySet(),
    @JvmField val rules: MutableMap<String, RuleConf> = LinkedHashMap(),
    @JvmField var issueFilterConf: IssueFilterConf = IssueFilterConf(),
    @Transient @JvmField val customRules: MutableSet<Class<out AxeRule>> = LinkedHashSet(),
)
