package com.deque.axe.android

import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.wrappers.AxeRect

/**
 * One node of a captured accessibility tree. Nodes refer to each other by id; the id is also the
 * key of the node in [AxeScanData.axeNodeInfoHierarchy] and the axeViewId of the view built from it.
 */
data class AxeNodeInfo(
    val id: String,
    val rootNodeId: String? = null,
    val parentId: String? = null,
    val childIds: List<String> = emptyList(),
    val labeledById: String? = null,
    val labelForId: String? = null,
    val className: String? = null,
    val packageName: String? = null,
    val viewIdResourceName: String? = null,
    val text: String? = null,
    val contentDescription: String? = null,
    val hintText: String? = null,
    val stateDescription: String? = null,
    val roleDescription: String? = null,
    val tooltipText: String? = null,
    val paneTitle: String? = null,
    val windowTitle: String? = null,
    val role: AndroidElementRole = AndroidElementRole.NONE,
    val actionList: List<AxeAction> = emptyList(),
    val boundsInScreen: AxeRect,
    val isImportantForAccessibility: Boolean = true,
    val isVisibleToUser: Boolean = true,
    val isScreenReaderFocusable: Boolean = false,
    val isClickable: Boolean = false,
    val isLongClickable: Boolean = false,
    val isFocusable: Boolean = false,
    val isCheckable: Boolean = false,
    val isChecked: Boolean = false,
    val isHeading: Boolean = false,
    val isSelected: Boolean = false,
    val isEnabled: Boolean = true,
    val isInTrimmedTree: Boolean = false,
    val rangeInfoMin: Float? = null,
    val rangeInfoMax: Float? = null,
    val rangeInfoCurrent: Float? = null,
) {
    val childCount: Int
        get() = childIds.size
}
