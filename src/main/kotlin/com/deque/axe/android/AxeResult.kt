package com.deque.axe.android

/**
 * The outcome of one scan: the configuration it ran with, what it looked at and one result per
 * rule and view.
 */
class AxeResult(
    @JvmField val axeConf: AxeConf,
    @JvmField val axeContext: AxeContext?,
) {
    @JvmField
    val axeRuleResults: MutableList<AxeRuleResult> = mutableListOf()

    @JvmField
    var userName: String? = null

    @JvmField
    var scanName: String? = null

    @JvmField
    var tags: Set<String> = emptySet()

    private var sessionId: String? = null

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun getSessionId(): String? = sessionId

    fun add(axeRuleResult: AxeRuleResult) {
        axeRuleResults.add(axeRuleResult)
    }
}
