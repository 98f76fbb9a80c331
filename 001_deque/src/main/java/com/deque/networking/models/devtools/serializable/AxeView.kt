package com.deque.networking.models.devtools.serializable

import com.deque.axe.android.wrappers.TextBoundsInScreen
import kotlin.jvm.JvmField

data class AxeView(
    @JvmField
    val boundsInScreen: AxeRect,
    @JvmField
    val className: String?,
    @JvmField
    val contentDescription: String?,
    @JvmField
    val isAccessibilityFocusable: Boolean,
    @JvmField
    val isClickable: Boolean,
    @JvmField
    val isEnabled: Boolean,
    @JvmField
    val isImportantForAccessibility: Boolean,
    @JvmField
    var children: MutableList<AxeView>,
    @JvmField
    val labeledBy: AxeView?,
    @JvmField
    @Transient
    val packageName: String? = "",
    @JvmField
    @Transient
    val paneTitle: String? = "",
    @JvmField
    val text: String?,
    @JvmField
    val viewIdResourceName: String?,
    @JvmField
    val hintText: String?,
    @JvmField
    val value: String?,
    @JvmField
    val overridesAccessibilityDelegate: Boolean,
    @JvmField
    val isVisibleToUser: Boolean,
    @JvmField
    val visibility: Int?,
    @JvmField
    val measuredHeight: Int,
    @JvmField
    val measuredWidth: Int,
    @JvmField
    val textColor: String?,
    @JvmField
    val isComposeView: Boolean = false,
    @JvmField
    val ignoreRules: Set<String> = setOf(),
    @JvmField
    val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen>?,
    val axeViewId: String,
    val calculatedProps: Map<String, Any>
)
