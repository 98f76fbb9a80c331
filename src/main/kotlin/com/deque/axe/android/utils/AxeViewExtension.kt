package com.deque.axe.android.utils

import com.deque.axe.android.AxeView

object AxeViewExtension {
    /**
     * Another view of the same scan, found by its axeViewId; null for a null id or an unknown one.
     */
    @JvmStatic
    fun getOtherAxeView(axeView: AxeView, otherAxeViewId: String?): AxeView? {
        if (otherAxeViewId == null) return null
        return axeView.scanState.hierarchyReference.hierarchyState.axeViewHierarchy[otherAxeViewId]
    }
}
