/*
 * Pairs a possibly null axe result with its required result key.
 */
package com.deque.networking.models.devtools.serializable

class AxeDevToolsResult(
    val axeResult: AxeResult?,
    val axeDevToolsResultKey: AxeDevToolsResultKey
)
