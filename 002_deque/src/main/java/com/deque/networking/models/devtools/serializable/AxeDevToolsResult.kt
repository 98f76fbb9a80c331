package com.deque.networking.models.devtools.serializable

import com.deque.axe.android.AxeResult

/**
 * Pairs a downloaded result with its key; axeResult is null when only the key is known.
 */
class AxeDevToolsResult internal constructor(
    val axeResult: AxeResult?,
    val axeDevToolsResultKey: AxeDevToolsResultKey
)
