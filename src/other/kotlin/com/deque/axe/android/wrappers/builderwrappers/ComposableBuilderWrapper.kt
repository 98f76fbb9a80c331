/*
 * Adapts a pair of Compose semantics nodes, one unmerged and one merged, to AxeView.Builder so
 * accessibility rules can inspect a composable the way they inspect an Android view. Most answers
 * come from the merged node's configuration. The unmerged node's children are searched for images,
 * labels and hidden text. children() pairs merged and unmerged children by semantics ID and wraps
 * each pair in an AxeViewWrapper. It also records this node's scroll axis in a scroll-direction
 * list and hands each child a copy of that list. Screen-level values live in the companion object
 * and are reported only by the root node.
 */
package com.deque.axe.android.wrappers.builderwrappers

import androidx.annotation.Keep
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.toSize

import com.deque.axe.android.AxeView
import com.deque.axe.android.CalculatedPropsEnum
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.config.MlKitConfig
import com.deque.axe.android.config.RuleRunnerConfig
import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.utils.AccessibilityActions
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeViewWrapper
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * The scrolling-direction list starts with a single NonScrolling entry unless one is passed in, is
 * appended to by children(), and is returned as is by scrollingDirection().
 */
class ComposableBuilderWrapper(
    private val unmergedSemanticsNode: SemanticsNode,
    private val mergedSemanticsNode: SemanticsNode,
    private val scrollingDirection: MutableList<AxeScrollDirection> = mutableListOf(
        AxeScrollDirection.NonScrolling()
    )
) : AxeView.Builder {
    /**
     * The factory functions and screen-wide values set here are shared by every wrapper instance.
     */
    @Keep
    companion object {
        @JvmStatic
        fun wrapComposable(
            unmergedSemanticsNode: SemanticsNode,
            mergedSemanticsNode: SemanticsNode
        ) = ComposableBuilderWrapper(unmergedSemanticsNode, mergedSemanticsNode)

        @JvmStatic
        fun wrapComposable(
            unmergedSemanticsNode: SemanticsNode,
            mergedSemanticsNode: SemanticsNode,
            scrollingDirection: MutableList<AxeScrollDirection>
        ) = ComposableBuilderWrapper(unmergedSemanticsNode, mergedSemanticsNode, scrollingDirection)

        /**
         * Unlike the four values below it, this one is returned by packageName() for every node,
         * not only for the root.
         */
        @JvmStatic
        var packageName: String? = null

        @JvmStatic
        var appLabel: String? = null

        @JvmStatic
        var activityClassName: String? = null

        @JvmStatic
        var screenTitle: String? = null

        @JvmStatic
        var orientation: Int? = null
    }

    /**
     * className() takes its value from getRole(), which yields the role's string form, so an image
     * role matches here; the child search covers images placed below this node.
     */
    private fun isViewImageType(): Boolean = className().contains(
        Role.Image.toString()
    ) || childContainsImage()

    /**
     * Only direct children of the merged node are checked, so text nested deeper does not make
     * this true.
     */
    private fun checkForCompoundViews(): Boolean {
        return mergedSemanticsNode.children.any { child ->
            child.config.contains(SemanticsProperties.Text)
        }
    }

    /**
     * The search runs depth-first over unmerged children and stops at the first image role it
     * meets.
     */
    private fun childContainsImage(): Boolean {
        for (child in unmergedSemanticsNode.children) {
            if (containsImageRoleInConfig(child.config)) {
                return true
            }
            // A child with children of its own is searched in depth; when its subtree has no
            // image, the later siblings are checked.
            if (child.children.isNotEmpty() && containsImageInFamilyTree(child)) {
                return true
            }
        }
        return false
    }

    /**
     * This is true when a direct unmerged child carries text while being either invisible to the
     * user or clearing its descendants' semantics.
     */
    @ExperimentalComposeUiApi
    private fun checkForInvisibleChildrenWithText(): Boolean {
        return unmergedSemanticsNode.children.any { child ->
            return@any ((child.config.contains(SemanticsProperties.InvisibleToUser) ||
                child.config.isClearingSemantics) &&
                child.config.contains(SemanticsProperties.Text))
        }
    }

    /**
     * The recursion checks the node itself, then each descendant in pre-order, so its depth
     * follows the depth of the semantics tree.
     */
    private fun containsImageInFamilyTree(child: SemanticsNode): Boolean {
        if (containsImageRoleInConfig(child.config)) {
            return true
        }
        // Every child and its descendants are examined until an image is found.
        for (nextChild in child.children) {
            if (containsImageRoleInConfig(nextChild.config) || containsImageInFamilyTree(nextChild)) {
                return true
            }
        }
        return false
    }

    /**
     * Roles are compared by their string forms, and a node without a Role entry yields false
     * before getOrNull is reached.
     */
    private fun containsImageRoleInConfig(configuration: SemanticsConfiguration): Boolean =
        configuration.contains(SemanticsProperties.Role) &&
            configuration.getOrNull(
                SemanticsProperties.Role
            ).toString() == Role.Image.toString()

    /**
     * This returns the first node with Text in pre-order, wrapped with the same node as both its
     * unmerged and merged side, or null when the whole subtree lacks text.
     */
    private fun getChildWhichContainsTextInFamilyTree(
        child: SemanticsNode
    ): AxeView? {
        if (child.config.contains(SemanticsProperties.Text)) {
            return AxeViewWrapper(
                child,
                child
            )
        } else {
            // As in the image search, each child's branch is followed in turn until one has text.
            for (nextChild in child.children) {
                val found = if (nextChild.config.contains(SemanticsProperties.Text)) {
                    AxeViewWrapper(
                        nextChild,
                        nextChild
                    )
                } else {
                    getChildWhichContainsTextInFamilyTree(nextChild)
                }
                if (found != null) return found
            }
            return null
        }
    }

    /**
     * The result is true when at least one ML Kit text rectangle lies within this node's bounds,
     * as judged by isMlTextWithin.
     */
    private fun hasMlKitIdentifiedText(): Boolean {
        val mlKitRectsAndText = mutableListOf<TextBoundsInScreen>()
        MlKitConfig.mlKitBoundsToTextMap.forEach { (rect, text) ->
            if (rect.isMlTextWithin(boundsInScreen())) {
                mlKitRectsAndText.add(TextBoundsInScreen(rect, text))
            }
        }
        return mlKitRectsAndText.isNotEmpty()
    }

    /**
     * Without a Role the result is an empty string, which makes className() fall back to its
     * property checks. A Button whose unmerged child has an image role becomes "ImageButton", and
     * the return inside the loop leaves getRole directly.
     */
    private fun getRole(): String {
        return if (mergedSemanticsNode.config.contains(SemanticsProperties.Role)) {
            when (val role = mergedSemanticsNode.config.getOrNull(SemanticsProperties.Role)) {
                Role.Button -> {
                    for (child in unmergedSemanticsNode.children) {
                        if (child.config.contains(SemanticsProperties.Role) &&
                            child.config.getOrNull(
                                SemanticsProperties.Role
                            ).toString() == "Image"
                        ) {
                            return "ImageButton"
                        }
                    }
                    "Button"
                }
                else -> role.toString()
            }
        } else {
            ""
        }
    }

    // Children of the merged semantic tree report the same semantic node ID as their
    // counterpart in the unmerged semantic tree, so each merged child is paired with the
    // unmerged child that has the same ID. Scrollable nodes also record their scroll direction.
    private fun linkMergedChildToMatchingUnmergedChild(results: MutableList<AxeView>) {
        // When the merged node has no children, no scroll direction is recorded and no results are
        // added.
        if (mergedSemanticsNode.children.isNotEmpty()) {
            // Horizontal is tested first, so a node exposing both axis ranges records only
            // ScrollHorizontal. The axis is read from the unmerged config, but the bounds come
            // from the merged node. Each call appends one more entry to the shared list.
            if (unmergedSemanticsNode.config.contains(SemanticsProperties.HorizontalScrollAxisRange)
            ) {
                scrollingDirection.add(
                    AxeScrollDirection.ScrollHorizontal(boundsInScreen())
                )
            } else if (unmergedSemanticsNode.config.contains(
                    SemanticsProperties.VerticalScrollAxisRange
                )
            ) {
                scrollingDirection.add(
                    AxeScrollDirection.ScrollVertical(boundsInScreen())
                )
            }

            // Every merged child is compared with every unmerged child. A merged child with no
            // matching ID yields no view, and repeated IDs would yield one view per match.
            for (mergedChild in mergedSemanticsNode.children) {
                for (unMergedChild in unmergedSemanticsNode.children) {
                    if (unMergedChild.id == mergedChild.id) {
                        matchViewsForEasierReferenceInTests(
                            results,
                            unMergedChild,
                            mergedChild
                        )
                    }
                }
            }
        }
    }

    // Wraps the matched unmerged/merged pair together with a copy of the current
    // scrolling directions.
    private fun matchViewsForEasierReferenceInTests(
        results: MutableList<AxeView>,
        unMergedChild: SemanticsNode,
        mergedChild: SemanticsNode
    ) {
        // The child gets a copy, so entries this node appends afterwards do not change the list it
        // was handed.
        results.add(
            AxeViewWrapper(
                unMergedChild,
                mergedChild,
                ArrayList(scrollingDirection)
            )
        )
    }

    /**
     * Bounds come from positionInRoot and size. For example, a position of (10.6, 20) with a size
     * of 100×50 gives a Rect of 10.6..110.6 by 20..70, which truncates to AxeRect(10, 110, 20,
     * 70), passed as left, right, top, bottom.
     */
    fun boundsInScreen(): AxeRect {
        val bounds = mergedSemanticsNode.positionInRoot.let {
            Rect(
                offset = it,
                size = mergedSemanticsNode.size.toSize()
            )
        }
        return AxeRect(
            bounds.left.toInt(),
            bounds.right.toInt(),
            bounds.top.toInt(),
            bounds.bottom.toInt()
        )
    }

    /**
     * A role always wins. Otherwise the checks run in a fixed priority. Because result is empty in
     * this branch, the templates yield plain "Toggleable" or "Selectable". A node with both
     * Selected and Text reports "Selectable". ML Kit text is consulted only for nodes that clear
     * semantics, and "ComposeElement" is the last fallback.
     */
    override fun className(): String {
        val result = getRole()
        return result.ifEmpty {
            if (mergedSemanticsNode.config.contains(SemanticsProperties.EditableText) ||
                mergedSemanticsNode.config.contains(SemanticsActions.SetText)
            ) {
                "EditText"
            } else {
                if (mergedSemanticsNode.config.contains(SemanticsProperties.ToggleableState)) {
                    "${result}Toggleable"
                } else {
                    if (mergedSemanticsNode.config.contains(SemanticsProperties.Selected)) {
                        "${result}Selectable"
                    } else {
                        if (mergedSemanticsNode.config.contains(SemanticsProperties.SelectableGroup)
                        ) {
                            "SelectableGroup"
                        } else {
                            if (mergedSemanticsNode.config.contains(SemanticsProperties.Text)) {
                                "TextView"
                            } else {
                                if (mergedSemanticsNode.config.contains(SemanticsProperties.ProgressBarRangeInfo)
                                ) {
                                    "Slider"
                                } else {
                                    if (mergedSemanticsNode.config.isClearingSemantics &&
                                        hasMlKitIdentifiedText()
                                    ) {
                                        "TextView"
                                    } else {
                                        "ComposeElement"
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The result is null when the node has neither a content description nor a click label.
     * Several descriptions are joined by joinToString's default ", ", so ["A", "B"] becomes "A, B"
     * before any label is appended.
     */
    override fun contentDescription(): String? {
        return if (mergedSemanticsNode.config.contains(
                SemanticsProperties.ContentDescription
            ) || mergedSemanticsNode.config.getOrNull(
                SemanticsActions.OnClick
            )?.label != null
        ) {
            mergedSemanticsNode.config.getOrNull(
                SemanticsActions.OnClick
            )?.label.let { label ->
                mergedSemanticsNode.config.getOrNull(
                    SemanticsProperties.ContentDescription
                )?.joinToString { content ->
                    content
                }.let {
                    // If ContentDescription is absent but a click label exists, the result is the
                    // label alone. With both present, for example ["Save"] and "open", the result
                    // is "Save open".
                    if (label != null) {
                        if (it != null) "$it $label" else label
                    } else {
                        it
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * This, isFocusable and isImportantForAccessibility all reduce to the absence of
     * InvisibleToUser on the merged node.
     */
    @ExperimentalComposeUiApi
    override fun isAccessibilityFocusable(): Boolean {
        return !mergedSemanticsNode.config.contains(SemanticsProperties.InvisibleToUser)
    }

    override fun isFocusable(): Boolean {
        return !mergedSemanticsNode.config.contains(SemanticsProperties.InvisibleToUser)
    }

    override fun isClickable(): Boolean {
        return mergedSemanticsNode.config.contains(SemanticsActions.OnClick)
    }

    /**
     * Only an explicit Disabled property makes the node disabled.
     */
    override fun isEnabled(): Boolean {
        return !mergedSemanticsNode.config.contains(SemanticsProperties.Disabled)
    }

    @ExperimentalComposeUiApi
    override fun isImportantForAccessibility(): Boolean {
        return !mergedSemanticsNode.config.contains(SemanticsProperties.InvisibleToUser)
    }

    /**
     * Only edit texts, switches and checkboxes get a label. For any other node, or when no
     * unmerged child subtree holds text, the result is null.
     */
    override fun labeledBy(): AxeView? {
        val isEditText = mergedSemanticsNode.config.contains(SemanticsProperties.EditableText)
        val role = mergedSemanticsNode.config.getOrNull(SemanticsProperties.Role)
        val isSwitch = role == Role.Switch
        val isCheckBox = role == Role.Checkbox
        return if (isEditText || isSwitch || isCheckBox) {
            // The label of an edit text, switch or checkbox is looked up among the
            // unmerged children as the first node carrying text.
            for (child in unmergedSemanticsNode.children) {
                // Each pass either returns or continues. A leaf child without text is skipped, and
                // so is a child whose descendants hold no text.
                return if (child.config.contains(SemanticsProperties.Text)) {
                    AxeViewWrapper(
                        child,
                        child
                    )
                } else {
                    if (child.children.isNotEmpty()) {
                        // When the subtree has no text, the Elvis operator's continue moves on to
                        // the next sibling.
                        getChildWhichContainsTextInFamilyTree(child) ?: continue
                    } else {
                        continue
                    }
                }
            }
            null
        } else {
            null
        }
    }

    override fun packageName(): String? {
        return packageName
    }

    override fun paneTitle(): String {
        // As for other views, a view without a pane title reports "No pane title".
        return mergedSemanticsNode.config.getOrNull(SemanticsProperties.PaneTitle) ?: "No pane title"
    }

    /**
     * Several text entries are joined with single spaces; the result is null when Text is absent.
     */
    override fun text(): String? {
        return mergedSemanticsNode.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
    }

    /**
     * The numeric semantics ID stands in for a resource name.
     */
    override fun viewIdResourceName(): String {
        return mergedSemanticsNode.id.toString()
    }

    override fun hintText(): String {
        // Composables provide no hint text.
        return ""
    }

    /**
     * The result is the name of the ToggleableState enum constant, such as On or Off, or null for
     * nodes that are not toggleable.
     */
    override fun value(): String? {
        return mergedSemanticsNode.config.getOrNull(SemanticsProperties.ToggleableState)?.name
    }

    /**
     * A new list is built on each call, but each call also appends to this node's scroll-direction
     * list again.
     */
    override fun children(): List<AxeView> {
        val result = mutableListOf<AxeView>()
        linkMergedChildToMatchingUnmergedChild(result)
        return result
    }

    override fun overridesAccessibilityDelegate(): Boolean {
        return false
    }

    /**
     * A zero height returns early. The boundsInRoot emptiness check also treats a non-positive
     * width as invisible.
     */
    override fun isVisibleToUser(): Boolean {
        if (mergedSemanticsNode.size.height == 0) {
            return false
        }
        // A node with empty bounds in the root is not visible.
        return !mergedSemanticsNode.boundsInRoot.isEmpty
    }

    override fun textColor(): AxeColor? {
        return null
    }

    override fun id(): Int {
        return mergedSemanticsNode.id
    }

    /**
     * The node is long-clickable when the names produced by AccessibilityActions from the merged
     * config include OnLongClick's name.
     */
    override fun isLongClickable(): Boolean {
        return AccessibilityActions(mergedSemanticsNode.config).names.invoke().contains(
            SemanticsActions.OnLongClick.name
        )
    }

    override fun isComposeView(): Boolean {
        return true
    }

    override fun isRootView(): Boolean {
        return mergedSemanticsNode.isRoot
    }

    /**
     * Every node gets the same set, a copy of the globally ignored rules, or a new empty set when
     * there are none.
     */
    override fun ignoreRules(): Set<String> {
        val result = HashSet<String>()
        if (RuleRunnerConfig.totallyIgnoredRules.isNotEmpty()) {
            result.addAll(
                RuleRunnerConfig.totallyIgnoredRules
            )
        }
        if (result.isEmpty()) {
            return HashSet()
        }
        return result
    }

    /**
     * Only nodes with text, an image, or cleared semantics collect ML Kit text; every other node
     * returns an empty list.
     */
    override fun mlKitIdentifiedTextAndBoundsInScreen(): List<TextBoundsInScreen> {
        val mlKitRectsAndText = mutableListOf<TextBoundsInScreen>()
        if (text() != null || isViewImageType() || mergedSemanticsNode.config.isClearingSemantics) {
            MlKitConfig.mlKitBoundsToTextMap.forEach { (rect, text) ->
                if (rect.isMlTextWithin(boundsInScreen())) {
                    mlKitRectsAndText.add(TextBoundsInScreen(rect, text))
                }
            }
        }
        return mlKitRectsAndText
    }

    /**
     * NAME and VALUE both come from text(), and className() is recomputed for each of its three
     * uses. The Slider-clickable flag needs SetProgress on the unmerged node and the exact class
     * "Slider", while the slider-type flag matches any class containing "Slider".
     */
    @ExperimentalComposeUiApi
    override fun calculatedProps(): Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            this[CalculatedPropsEnum.NAME.prop] = text() ?: ""
            this[CalculatedPropsEnum.ROLE.prop] = className()
            this[CalculatedPropsEnum.STATE.prop] = if (!isEnabled()) "Disabled" else "Enabled"
            this[CalculatedPropsEnum.VALUE.prop] = text() ?: ""
            this[CalculatedPropsEnum.IS_VISIBLE_TO_USER.prop] = isVisibleToUser()
            this[CalculatedPropsEnum.IS_COMPOUND_COMPOSABLE.prop] = checkForCompoundViews()
            this[CalculatedPropsEnum.CONTAINS_INVISIBLE_CHILD_WITH_TEXT.prop] =
                checkForInvisibleChildrenWithText()
            this[CalculatedPropsEnum.CONTAINS_CHILD_WITH_IMAGE.prop] = childContainsImage()
            this[CalculatedPropsEnum.IS_TOGGLEABLE.prop] =
                mergedSemanticsNode.config.contains(SemanticsProperties.ToggleableState)
            this[CalculatedPropsEnum.UNMERGED_SEMANTICS_NODE_TEXT.prop] =
                unmergedSemanticsNode.config.getOrNull(SemanticsProperties.Text)?.joinToString() ?: ""
            this[CalculatedPropsEnum.MERGED_SEMANTICS_NODE_TEXT_ANNOTATED_STRING_LIST_SIZE.prop] =
                mergedSemanticsNode.config.getOrNull(SemanticsProperties.Text)?.size
            this[CalculatedPropsEnum.COMPOSE_SLIDER_IS_CLICKABLE.prop] =
                unmergedSemanticsNode.config.contains(SemanticsActions.SetProgress) &&
                    className() == "Slider"
            this[CalculatedPropsEnum.IS_SLIDER_VIEW_TYPE.prop] =
                className().contains("Slider")
            this[CalculatedPropsEnum.HAS_INVISIBLE_TO_USER_PROP.prop] =
                mergedSemanticsNode.config.contains(
                    SemanticsProperties.InvisibleToUser
                )
        }
    }

    /**
     * This and the next three methods return the companion values only for the root node and null
     * for every other node.
     */
    override fun screenOrientation(): Int? {
        return if (isRootView()) orientation else null
    }

    override fun screenTitle(): String? {
        return if (isRootView()) screenTitle else null
    }

    override fun appLabel(): String? {
        return if (isRootView()) appLabel else null
    }

    override fun activityClassName(): String? {
        return if (isRootView()) activityClassName else null
    }

    override fun fragmentClassNames(): MutableList<String>? {
        return null
    }

    /**
     * The live list is returned, so callers and later children() calls share and change the same
     * list.
     */
    override fun scrollingDirection(): MutableList<AxeScrollDirection> {
        return scrollingDirection
    }
}
