package com.deque.axe.android.rules

@Deprecated(
    "Deprecated Rule - Renamed to InaccessibleAction"
)
/**
 * Kept under the old name; behaves exactly as InaccessibleAction.
 */
class InactiveAccessibleView(
    standard: String?,
    impact: Int,
    summary: String?,
    experimental: Boolean
) : InaccessibleAction(standard, impact, summary, experimental)
