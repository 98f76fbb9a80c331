package com.deque.axe.android

import com.deque.axe.android.conf.IssueFilterConf
import com.deque.axe.android.conf.RuleConf

/**
 * Which rules a scan runs and how they are described. rules is keyed by rule class name; custom
 * rules are instantiated through their no-argument constructor.
 */
class AxeConf @JvmOverloads constructor(
    @JvmField var standards: Set<String> = emptySet(),
    @JvmField var ruleIds: Set<String> = emptySet(),
    @JvmField val rules: MutableMap<String, RuleConf> = LinkedHashMap(),
    @JvmField var issueFilterConf: IssueFilterConf = IssueFilterConf(),
    @Transient @JvmField val customRules: MutableSet<Class<out AxeRule>> = LinkedHashSet(),
)
