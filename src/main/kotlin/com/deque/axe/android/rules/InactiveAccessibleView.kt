/*
 * Keeps the old rule name working as a subclass of InaccessibleAction that adds no behavior of its
 * own.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.constants.AxeImpact

@Deprecated(
    "Deprecated Rule - Renamed to InaccessibleAction"
)
class InactiveAccessibleView(
    standard: String?,
    impact: Int,
    summary: String?,
    experimental: Boolean
) : InaccessibleAction(standard, impact, summary, experimental) {
    /**
     * Defaults: no standard or summary, critical impact, and not experimental.
     */
    constructor() : this(null, AxeImpact.CRITICAL.getValue(), null, false)
}
