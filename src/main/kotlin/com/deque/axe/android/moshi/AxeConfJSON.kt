/*
 * Carries an AxeConf through Moshi: the secondary constructor copies a live configuration into
 * this shape, and toLocalModel builds a new AxeConf from it.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeRule
import kotlin.jvm.JvmField
import kotlin.jvm.Transient

internal data class AxeConfJSON(
        val standards: Set<String>,
        val ruleIds: Set<String>,
        @Deprecated("Use RuleConf.ignored field instead")
        val rules: Map<String, RuleConfJSON> = emptyMap(),
        val issueFilterConf: IssueFilterConfJSON = IssueFilterConfJSON(false),
        @Transient
        @JvmField val customRules: Set<Class<out AxeRule>> = mutableSetOf()
) {
    constructor(
            axeConf: AxeConf
    ) : this(
            axeConf.standards,
            axeConf.ruleIds,
            axeConf.rules.fromRuleConf(),
            IssueFilterConfJSON(axeConf.issueFilterConf),
            customRules = axeConf.customRules
    )

    /**
     * The rules map and customRules set are copied into new collections, so the AxeConf shares
     * neither with this object.
     */
    fun toLocalModel() = AxeConf(
            standards,
            ruleIds,
            rules.mapValuesTo(LinkedHashMap()) { it.value.toLocalModel() },
            issueFilterConf.toLocalModel(),
            customRules.toMutableSet()
    )
}
