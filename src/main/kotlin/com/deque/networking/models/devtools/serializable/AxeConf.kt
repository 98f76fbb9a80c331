package com.deque.networking.models.devtools.serializable

import kotlin.jvm.JvmField

/**
 * The configuration a downloaded result was scanned with; rules is keyed by rule class name.
 */
data class AxeConf(
    @JvmField val standards: Set<String> = setOf(),
    @JvmField val ruleIds: Set<String> = setOf(),
    @JvmField val rules: Map<String, RuleConf> = mapOf()
)
