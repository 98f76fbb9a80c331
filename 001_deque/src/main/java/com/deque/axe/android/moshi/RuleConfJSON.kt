package com.deque.axe.android.moshi

import com.deque.axe.android.conf.RuleConf

/**
 * Serializable mirror of RuleConf; experimental stays nullable so an absent value is kept distinct
 * from false.
 */
internal data class RuleConfJSON(
    val impact: Int,
    val standard: String,
    val summary: String,
    val ignored: Boolean,
    val experimental: Boolean?
) {
    constructor(ruleConf: RuleConf) : this(
        impact = ruleConf.impact,
        standard = ruleConf.standard,
        summary = ruleConf.summary,
        ignored = ruleConf.ignored,
        experimental = ruleConf.experimental
    )
}
