/*
 * Holds a serializable copy of an AxeView tree: the data class has one field per view property,
 * and its secondary constructor fills them all from a live AxeView. The constructor calls itself
 * on each child, so converting the root converts the whole subtree. Screen bounds become an
 * AxeRectJSON. Every other nested value, such as calculatedProps, actions and scrollingDirection,
 * is passed through unconverted.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AncestorProps
import com.deque.axe.android.AxeSpeakingText
import com.deque.axe.android.AxeView
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.containers.AxeActionsContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.CalculatedProps
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * Parameters with defaults, such as isEnabled = true, id = 0 and an empty ignoreRules, apply only
 * when a caller omits them. The AxeView constructor below sets every one of them explicitly.
 * Because this is a data class, equality and hashCode cover every field, including the children
 * list, so two nodes are equal only when their whole subtrees match field by field.
 */
data class AxeViewJSON(
    val axeViewId: String,
    val boundsInScreen: AxeRectJSON,
    val className: String?,
    val contentDescription: String?,
    val isAccessibilityFocusable: Boolean,
    val isFocusable: Boolean,
    val isClickable: Boolean,
    val isEnabled: Boolean = true,
    val isImportantForAccessibility: Boolean,
    val labeledById: String?,
    val packageName: String?,
    val paneTitle: String?,
    val text: String?,
    val viewIdResourceName: String?,
    val hintText: String?,
    val value: String?,
    val children: List<AxeViewJSON>,
    val overridesAccessibilityDelegate: Boolean = false,
    val isVisibleToUser: Boolean = true,
    val id: Int = 0,
    val textColor: AxeColor?,
    val isLongClickable: Boolean = false,
    val ignoreRules: Set<AxeRuleName> = emptySet(),
    val calculatedProps: CalculatedProps = CalculatedProps(),
    val screenTitle: String? = null,
    val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen> = emptyList(),
    val screenCanRotate: Boolean? = null,
    val isRootView: Boolean = false,
    val scrollingDirection: AxeScrollDirectionContainer,
    val actions: AxeActionsContainer = AxeActionsContainer(),
    val role: AndroidElementRole,
    val isOffScreen: Boolean,
    val speakingText: AxeSpeakingText?,
    val spokenById: String?,
    val textRecursive: String?,
    val contentDescriptionRecursive: String?,
    val isTextAccessible: Boolean? = null,
    val isInTrimmedTree: Boolean,
    val isInHiddenBranch: Boolean,
    val ancestorProps: AncestorProps?,
    val appIdentifier: String?
) {

    // Converts depth-first: each child goes through this same constructor, so recursion depth
    // equals tree depth. For example, a root with two children that each have one child yields
    // five AxeViewJSON objects. A leaf maps to an empty children list. appIdentifier is the one
    // value read by calling a function on the view, and it is called once per node.
    constructor(axeView: AxeView) : this(
        axeViewId = axeView.axeViewId,
        boundsInScreen = AxeRectJSON(axeView.boundsInScreen),
        className = axeView.className,
        contentDescription = axeView.contentDescription,
        isAccessibilityFocusable = axeView.isAccessibilityFocusable,
        isFocusable = axeView.isFocusable,
        isClickable = axeView.isClickable,
        isEnabled = axeView.isEnabled,
        isImportantForAccessibility = axeView.isImportantForAccessibility,
        labeledById = axeView.labeledById,
        packageName = axeView.packageName,
        paneTitle = axeView.paneTitle,
        text = axeView.text,
        viewIdResourceName = axeView.viewIdResourceName,
        hintText = axeView.hintText,
        value = axeView.value,
        children = axeView.children.map { AxeViewJSON(it) },
        overridesAccessibilityDelegate = axeView.overridesAccessibilityDelegate,
        isVisibleToUser = axeView.isVisibleToUser,
        id = axeView.id,
        textColor = axeView.textColor,
        isLongClickable = axeView.isLongClickable,
        ignoreRules = axeView.ignoreRules,
        calculatedProps = axeView.calculatedProps,
        screenTitle = axeView.screenTitle,
        mlKitIdentifiedTextAndBoundsInScreen = axeView.mlKitIdentifiedTextAndBoundsInScreen,
        screenCanRotate = axeView.screenCanRotate,
        isRootView = axeView.isRootView,
        scrollingDirection = axeView.scrollingDirection,
        actions = axeView.actions,
        role = axeView.role,
        isOffScreen = axeView.isOffScreen,
        speakingText = axeView.speakingText,
        spokenById = axeView.spokenById,
        textRecursive = axeView.textRecursive,
        contentDescriptionRecursive = axeView.contentDescriptionRecursive,
        isTextAccessible = axeView.isTextAccessible,
        isInTrimmedTree = axeView.isInTrimmedTree,
        isInHiddenBranch = axeView.isInHiddenBranch,
        ancestorProps = axeView.ancestorProps,
        appIdentifier = axeView.appIdentifier(),

    )
}
