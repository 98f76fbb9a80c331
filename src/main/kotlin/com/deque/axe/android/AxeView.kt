/*
 * Declares the per-view contract that accessibility rules read. It covers raw node attributes,
 * derived values such as recursive text, speaking text and role, and flags for the view's place in
 * the tree. Every property is read-only except screenCanRotate, which implementations must let
 * callers set after construction.
 */
package com.deque.axe.android

import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.containers.AxeActionsContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.CalculatedProps
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.state.ScanStateManager
import com.deque.axe.android.utils.AxeTree
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * One view of a captured screen, as the rules see it. Views refer to other views (labels, speaking
 * ancestors) by their axeViewId.
 */
interface AxeView : AxeTree<AxeView> {
    val scanState: ScanStateManager
    val axeViewId: String
    val boundsInScreen: AxeRect
    val className: String?
    val contentDescription: String?
    val isAccessibilityFocusable: Boolean
    val isFocusable: Boolean
    val isClickable: Boolean
    val isEnabled: Boolean
    val isImportantForAccessibility: Boolean
    val children: List<AxeView>
    /**
     * Refers to another view by its axeViewId rather than holding the object, so resolving it
     * needs a lookup across the tree's views.
     */
    val labeledById: String?
    val packageName: String?
    val paneTitle: String?
    val text: String?
    val viewIdResourceName: String?
    val hintText: String?
    val value: String?
    val overridesAccessibilityDelegate: Boolean
    val isVisibleToUser: Boolean
    val textColor: AxeColor?
    val id: Int
    val isLongClickable: Boolean
    val ignoreRules: Set<AxeRuleName>
    /**
     * Being a list, this lets one view carry several recognized text regions, each with its own
     * screen bounds.
     */
    val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen>
    /**
     * This is the one var here, and it is nullable, so null can stand apart from a known true or
     * false.
     */
    var screenCanRotate: Boolean?
    val calculatedProps: CalculatedProps
    val screenTitle: String?
    val isRootView: Boolean
    val scrollingDirection: AxeScrollDirectionContainer
    val actions: AxeActionsContainer
    val role: AndroidElementRole
    val isOffScreen: Boolean
    val speakingText: AxeSpeakingText?
    val spokenById: String?
    val textRecursive: String?
    val contentDescriptionRecursive: String?
    val isTextAccessible: Boolean?
    val isInTrimmedTree: Boolean
    val isInHiddenBranch: Boolean
    val ancestorProps: AncestorProps?

    fun appIdentifier(): String
}
