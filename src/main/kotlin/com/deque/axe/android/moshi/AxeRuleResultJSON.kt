/*
 * Carries an AxeRuleResult as a flat data class for the JSON layer and converts it both ways: the
 * secondary constructor copies each field out of a result, and toLocalModel builds a new
 * AxeRuleResult from these fields.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeRuleResult
import com.deque.axe.android.wrappers.AxeProps

internal data class AxeRuleResultJSON(
  val ruleId: String?,
        val ruleSummary: String?,
  val axeViewId: String?,
  val status: String?,
  var impact: Int = 0,
        val standard: String?,
        val category: String?,
        val successCriteria: String?,
  val props: Map<String, Any>?,
  val isVisibleToUser: Boolean = true
) {
  /**
   * Arguments are positional in declaration order; reordering the primary constructor would
   * silently swap the same-typed nullable String fields.
   */
  constructor(axeRuleResult: AxeRuleResult) : this(
      axeRuleResult.ruleId,
      axeRuleResult.ruleSummary,
      axeRuleResult.axeViewId,
      axeRuleResult.status,
      axeRuleResult.impact,
      axeRuleResult.standard,
      axeRuleResult.category,
      axeRuleResult.successCriteria,
      axeRuleResult.props,
      axeRuleResult.isVisibleToUser)

  /**
   * A null props stays null; otherwise a fresh AxeProps receives every map entry, so the rebuilt
   * result never holds this map instance.
   */
  fun toLocalModel() = AxeRuleResult(
      ruleId,
      ruleSummary,
      axeViewId,
      status,
      impact,
      standard,
      category,
      successCriteria,
      props?.let { AxeProps().apply { putAll(it) } },
      isVisibleToUser)
}
