/*
 * Bundles one scan's configuration, context, mutable list of rule results, user and scan names,
 * and tags.
 */
package com.deque.networking.models.devtools.serializable

import kotlin.jvm.JvmField

/**
 * Every property is a reassignable var with a default, so a no-argument construction works and
 * fields can be filled in later.
 */
data class AxeResult(@JvmField var axeConf: AxeConf = AxeConf(), @JvmField var axeContext: AxeContext = AxeContext(),
                     @JvmField var axeRuleResults: MutableList<AxeRuleResult> = mutableListOf(), @JvmField var userName: String = "",
                     @JvmField var scanName: String = "", @JvmField var tags: Set<String> = setOf())
