/*
 * Narrows HiddenItemFocus to views that the shared hashMap types as INFORMATIVE, meaning important
 * for accessibility but not clickable. The overlap check is inherited. The default constructor
 * marks the rule WCAG 2.0, critical and experimental.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.rules.base.HiddenItemFocus
import com.deque.axe.android.wrappers.AxeProps

class HiddenInformativeViewFocus : HiddenItemFocus {

    constructor(
        standard: String,
        impact: Int,
        summary: String,
        experimental: Boolean
    ) : super(standard, impact, summary, experimental)

    constructor() : this(
        "WCAG 2.0",
        AxeImpact.CRITICAL.value,
        "Views containing information should not be covered by another view, either entirely or partially.",
        true
    )

    override fun isApplicable(axeProps: AxeProps): Boolean {
        val axeViewId = axeProps["axeViewId"] as String
        // hashMap must have been filled by setHiddenItemFocusList for the current screen;
        // otherwise the lookup is null and the rule does not apply.
        val trackedView = hashMap[axeViewId]
        if (super.isApplicable(axeProps)) {
            val viewType = trackedView?.type
            if (viewType == ViewType.INFORMATIVE) {
                return true
            }
        }
        return false
    }
}
