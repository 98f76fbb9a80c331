/*
 * Builds a data-only mirror of an AxeView. The secondary constructor copies each property across,
 * wrapping the screen bounds in AxeRectJSON and turning the labeling view and every child into
 * AxeViewJSON in turn. One call on a root view therefore converts its whole subtree. The primary
 * constructor can also be called directly, and then the declared defaults fill any omitted fields.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeView
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * Equality and hashing of this data class compare every field, including the nested children
 * lists, so two trees are equal only if they match all the way down.
 */
data class AxeViewJSON(
    val boundsInScreen: AxeRectJSON,
    val className: String?,
    val contentDescription: String?,
    val isAccessibilityFocusable: Boolean,
    val isClickable: Boolean,
    val isEnabled: Boolean = true,
    val isImportantForAccessibility: Boolean,
    val labeledBy: AxeViewJSON?,
    val packageName: String?,
    val paneTitle: String?,
    val text: String?,
    val viewIdResourceName: String?,
    val hintText: String?,
    val value: String?,
    val children: List<AxeViewJSON>,
    val overridesAccessibilityDelegate: Boolean = false,
    val isVisibleToUser: Boolean = true,
    val visibility: Int = 0,
    val measuredHeight: Int = 0,
    val measuredWidth: Int = 0,
    val textColor: AxeColor?,
    val isComposeView: Boolean = false,
    val ignoreRules: Set<String> = setOf(),
    val axeViewId: String,
    val calculatedProps: Map<String, Any>? = null,
    val screenTitle: String = "",
    val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen> = listOf(),
) {
    /**
     * The AxeView constructor passes every field explicitly, so none of the primary defaults apply
     * here. The labeling view is built as its own new AxeViewJSON, apart from any copy of that
     * view made among the children.
     */
    constructor(axeView: AxeView) : this(
        boundsInScreen = AxeRectJSON(axeView.boundsInScreen),
        className = axeView.className,
        contentDescription = axeView.contentDescription,
        isAccessibilityFocusable = axeView.isAccessibilityFocusable,
        isClickable = axeView.isClickable,
        isEnabled = axeView.isEnabled,
        isImportantForAccessibility = axeView.isImportantForAccessibility,
        labeledBy = when (axeView.labeledBy) {
            // With no labeling view the result is null. Otherwise the else branch converts it
            // recursively with this same constructor.
            null -> null
            else -> AxeViewJSON(
                axeView.labeledBy,
            )
        },
        packageName = axeView.packageName,
        paneTitle = axeView.paneTitle,
        text = axeView.text,
        viewIdResourceName = axeView.viewIdResourceName,
        hintText = axeView.hintText,
        value = axeView.value,
        children = axeView.children.map { it ->
            AxeViewJSON(
                it,
            )
        },
        overridesAccessibilityDelegate = axeView.overridesAccessibilityDelegate,
        isVisibleToUser = axeView.isVisibleToUser,
        visibility = axeView.visibility,
        measuredHeight = axeView.measuredHeight,
        measuredWidth = axeView.measuredWidth,
        textColor = axeView.textColor,
        isComposeView = axeView.isComposeView,
        ignoreRules = axeView.ignoreRules,
        axeViewId = axeView.axeViewId,
        calculatedProps = axeView.calculatedProps,
        screenTitle = axeView.screenTitle,
        mlKitIdentifiedTextAndBoundsInScreen = axeView.mlKitIdentifiedTextAndBoundsInScreen,
    )
}
