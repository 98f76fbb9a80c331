package com.deque.axe.android.moshi

import com.deque.axe.android.conf.RuleConf

/**
 * JSON form of RuleConf; experimental is nullable so it may be absent from the payload.
 */
internal data class RuleConfJSON(
  val impact: Int,
  val standard: String,
  val summary: String,
  val ignored: Boolean,
  val experimental: Boolean?
) {
  internal constructor(ruleConf: RuleConf) : this(
    impact = ruleConf.impact,
    standard = ruleConf.standard,
    summary = ruleConf.summary,
    ignored = ruleConf.ignored,
    experimental = ruleConf.experimental
  )

  /**
   * The JSON form has no category or success criterion, so both come back empty.
   */
  fun toLocalModel() = RuleConf(impact, standard, "", "", summary, experimental ?: false, ignored)
}

internal fun Map<String, RuleConf>.fromRuleConf(): Map<String, RuleConfJSON> = mapValues { RuleConfJSON(it.value) }
