package com.deque.axe.android.moshi

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRuleResult

/**
 * JSON form of an [AxeResult]. The rule results and the session id are not constructor values of
 * AxeResult, so they are copied here explicitly.
 */
internal data class AxeResultJSON(
  val axeConf: AxeConf,
  val axeContext: AxeContext?,
  val axeRuleResults: List<AxeRuleResult> = emptyList(),
  val userName: String? = null,
  val scanName: String? = null,
  val tags: Set<String> = emptySet(),
  val sessionId: String? = null
) {
  constructor(axeResult: AxeResult) : this(
    axeResult.axeConf,
    axeResult.axeContext,
    axeResult.axeRuleResults,
    axeResult.userName,
    axeResult.scanName,
    axeResult.tags,
    axeResult.getSessionId()
  )

  fun toLocalModel() = AxeResult(axeConf, axeContext).also { result ->
    result.axeRuleResults.addAll(axeRuleResults)
    result.userName = userName
    result.scanName = scanName
    result.tags = tags
    sessionId?.let { result.setSessionId(it) }
  }
}
