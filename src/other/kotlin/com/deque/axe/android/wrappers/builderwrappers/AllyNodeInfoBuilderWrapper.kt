/*
 * Adapts an Android accessibility node into the AxeView.Builder interface so that accessibility
 * rules can inspect it, with a wrapper around a null node answering every query with an empty or
 * false default. Queries such as className, labeledBy and the ML Kit text lookup combine the
 * node's own properties with those of its parent, children or first-child descendants, and with
 * the shared MlKitConfig and RuleRunnerConfig state. children() also works out the node's scroll
 * direction from its collection info or scroll actions, appends it to this wrapper's
 * scrollDirections list, and gives each child wrapper its own copy of that list. Wrappers built
 * for a label node (isLabelFor) report no label and no children.
 */
package com.deque.axe.android.wrappers.builderwrappers

import android.graphics.Rect
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.annotation.Keep
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.deque.axe.android.AxeView
import com.deque.axe.android.CalculatedPropsEnum
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.config.MlKitConfig
import com.deque.axe.android.config.RuleRunnerConfig
import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.utils.AxeTextUtils
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeViewWrapper
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * AxeView.Builder backed by an AccessibilityNodeInfoCompat.
 */
class AllyNodeInfoBuilderWrapper(
    private val nodeInfo: AccessibilityNodeInfoCompat?,
    private val isLabelFor: Boolean,
    private val scrollDirections: MutableList<AxeScrollDirection> = mutableListOf(
        AxeScrollDirection.NonScrolling()
    )
) : AxeView.Builder {

    @Keep
    companion object {
        /**
         * Builds an ordinary wrapper whose labeledBy and children lookups are active; a null node
         * gives a wrapper that returns defaults everywhere.
         */
        @JvmStatic
        fun wrapNodeInfo(
            nodeInfoCompat: AccessibilityNodeInfoCompat?,
            scrollingDirection: MutableList<AxeScrollDirection> = mutableListOf(
                AxeScrollDirection.NonScrolling()
            )
        ): AllyNodeInfoBuilderWrapper {
            if (nodeInfoCompat == null) {
                return AllyNodeInfoBuilderWrapper(null)
            }

            // Diagnostic output only: it prints the collection info of screen-reader-focusable
            // nodes and has no effect on the wrapper that is returned.
            if (nodeInfoCompat.isScreenReaderFocusable) {
                println("ADT: screeReaderFocusable" + nodeInfoCompat.collectionInfo?.toString())
            }

            return AllyNodeInfoBuilderWrapper(nodeInfoCompat, scrollingDirection)
        }

        /**
         * Builds a wrapper for a node used as a label, with isLabelFor set to true, so its
         * labeledBy returns null and its children list is empty.
         */
        @JvmStatic
        fun wrapNodeInfoLabeledBy(
            nodeInfoCompat: AccessibilityNodeInfoCompat?,
            scrollingDirection: MutableList<AxeScrollDirection> = mutableListOf(
                AxeScrollDirection.NonScrolling()
            )
        ): AllyNodeInfoBuilderWrapper {

            return AllyNodeInfoBuilderWrapper(nodeInfoCompat, true, scrollingDirection)
        }
    }

    /**
     * Secondary constructor for ordinary, non-label wrappers; it sets isLabelFor to false.
     */
    constructor(
        nodeInfoCompat: AccessibilityNodeInfoCompat?,
        scrollingDirection: MutableList<AxeScrollDirection> = mutableListOf(
            AxeScrollDirection.NonScrolling()
        )
    ) : this(nodeInfoCompat, false, scrollingDirection)

    /**
     * Keeps only the part of the resource name after the first slash, for example
     * "com.app:id/submit" becomes "submit"; ignoreRules looks up the ignore map with this key.
     */
    private val viewIdEntryName = this.nodeInfo?.viewIdResourceName?.substringAfter("/", "")

    /**
     * Built from className(), so a View whose role description contains that class name is also
     * treated as an image.
     */
    private val isViewImageType: Boolean
        get() = className()?.contains("android.widget.ImageView") ?: false

    override fun boundsInScreen(): AxeRect {
        val rect = Rect()
        // With no node, the result is an all-zero rect and no Rect is filled.
        this.nodeInfo?.getBoundsInScreen(rect) ?: return AxeRect(0, 0, 0, 0)
        return AxeRect(rect.left, rect.right, rect.top, rect.bottom)
    }

    override fun className(): String? {
        this.nodeInfo ?: return Object::class.java.name

        val rawClassName = this.nodeInfo.className
        val roleDescription = this.nodeInfo.roleDescription

        val className = AxeTextUtils.charSequenceToString(rawClassName)
        val roleDescriptionString = AxeTextUtils.charSequenceToString(roleDescription)

        // A generic View that has a role description reports that description as its class, so
        // rules judge it by its stated role.
        if (className == View::class.java.name && !roleDescriptionString.isNullOrEmpty()) {
            return roleDescriptionString
        }
        // A generic View with no text anywhere down its first-child line, but which ML Kit text
        // falls within, is reported as "TextView" so that text rules apply to it.
        if (className == View::class.java.name && mlKitIdentifiedTexts().isNotEmpty()
            && !hasChildWhichContainsTextInFamilyTree(nodeInfo)) {
            return "TextView"
        }

        return if (AxeTextUtils.isNullOrEmpty(className)) Object::class.java.name else className
    }
    override fun contentDescription(): String? {
        return this.nodeInfo?.let { AxeTextUtils.charSequenceToString(it.contentDescription) }
    }

    override fun isAccessibilityFocusable(): Boolean {
        // Focusable for accessibility if either the legacy action bitmask or the compat action
        // list offers the focus action.
        return this.checkActionsBitmask(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) ||
            this.checkActions(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_ACCESSIBILITY_FOCUS)
    }

    override fun isFocusable(): Boolean {
        return this.nodeInfo?.isFocusable ?: false
    }

    override fun isClickable(): Boolean {
        // Any one of three sources is enough: the ACTION_CLICK bit, the compat click action in
        // actionList, or the node's own clickable flag.
        return this.checkActionsBitmask(AccessibilityNodeInfo.ACTION_CLICK) ||
            (this.checkActions(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK) ||
                    (this.nodeInfo?.isClickable ?: false))
    }

    override fun isEnabled(): Boolean {
        return this.nodeInfo?.isEnabled ?: false
    }

    override fun isImportantForAccessibility(): Boolean {
        return this.nodeInfo?.isImportantForAccessibility ?: false
    }

    /**
     * Looks for a label in a fixed order: the node's explicit labeledBy; for an EditText, the
     * first child with text or content description along its first-child line; for a CheckBox or
     * Switch, a texted sibling under a clickable View parent. Label nodes themselves get no label,
     * which stops label lookup from recursing.
     */
    override fun labeledBy(): AxeView? {
        if (nodeInfo == null || isLabelFor) {
            return null
        } else {
            val labeledByNodeInfo = this.nodeInfo.labeledBy

            if (labeledByNodeInfo == null && isEditText(className())) {
                for (i in 0 until nodeInfo.childCount) {
                    val nodeInfoCompat = nodeInfo.getChild(i)
                    if (nodeInfoCompat != null && hasChildWhichContainsTextOrContentDescriptionInFamilyTree(
                            nodeInfoCompat
                        )
                    ) {
                        // Wrapped with wrapNodeInfo rather than as a label, so this child keeps
                        // its own label and children lookups.
                        return AxeView(wrapNodeInfo(nodeInfoCompat))
                    }
                }
            }

            // Only reached when there is no explicit label; if no parent label is found, the
            // result is null.
            if (labeledByNodeInfo == null && isCheckBoxOrSwitch(className())) {
                val labelNodeInfo =
                    checkLabelThroughParent(nodeInfo)
                return labelNodeInfo?.let { AxeView(wrapNodeInfoLabeledBy(it)) }
            }

            return if (labeledByNodeInfo != null) {
                AxeView(wrapNodeInfoLabeledBy(labeledByNodeInfo))
            } else {
                null
            }

        }
    }
    override fun paneTitle(): String {
        // A node without a pane title reports the fixed text "No pane title" instead of null.
        return this.nodeInfo?.paneTitle?.toString() ?: "No pane title"
    }

    override fun fragmentClassNames(): List<String>? {
        return null
    }
    override fun packageName(): String? {
        // Calls toString on packageName, so a node whose package name is null yields the string
        // "null" rather than null.
        return this.nodeInfo?.let { it.packageName.toString() }
    }

    override fun text(): String? {
        return this.nodeInfo?.let { AxeTextUtils.charSequenceToString(it.text) }
    }

    override fun viewIdResourceName(): String? {
        return this.nodeInfo?.viewIdResourceName
    }

    override fun value(): String? {
        return null
    }

    /**
     * Returns an empty list for a null node or a label wrapper. Each call appends the detected
     * direction to scrollDirections again, so calling it twice adds the direction twice.
     */
    override fun children(): List<AxeView> {
        val children = mutableListOf<AxeView>()

        if (nodeInfo != null && !isLabelFor) {
            val collection = nodeInfo.collectionInfo
            // Collection info is only used for classes whose name contains "recycler" in any case;
            // other nodes are judged by their scroll actions.
            if (collection != null && className()?.contains("recycler", true) == true) {
            // A recycler with more than one column or a single row scrolls horizontally
                when {
                    // For example, a 3-column grid or a 1-row list gives ScrollHorizontal, while a
                    // 1-column list with 10 rows gives ScrollVertical.
                    collection.columnCount > 1 || collection.rowCount == 1 -> scrollDirections.add(
                        AxeScrollDirection.ScrollHorizontal(
                            boundsInScreen()
                        )
                    )
                    else -> scrollDirections.add(AxeScrollDirection.ScrollVertical(boundsInScreen()))
                }
            } else {
                // One direction is added for each matching action, so a node that offers both
                // scroll-up and scroll-down adds ScrollVertical twice.
                for (action in nodeInfo.actionList) {
                    when {
                        action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_DOWN ||
                                action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_UP
                        -> scrollDirections.add(AxeScrollDirection.ScrollVertical(boundsInScreen()))

                        action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_LEFT ||
                                action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_RIGHT
                        -> scrollDirections.add(AxeScrollDirection.ScrollHorizontal(boundsInScreen()))

                        action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD
                                || action ==
                                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD -> {
                            val firstChildRect = Rect()
                            val secondChildRect = Rect()

                            // Forward/backward scrolling can be either direction.
                            // We check the top of the first 2 children. If it is the same then the children
                            // sit on the same row and the scroll direction is horizontal
                            if (nodeInfo.childCount >= 2) {
                                nodeInfo.getChild(0)?.getBoundsInScreen(firstChildRect)
                                nodeInfo.getChild(1)?.getBoundsInScreen(secondChildRect)
                            }
                            // With fewer than two children both rects stay empty, so both tops are
                            // 0 and the scroll is taken as horizontal; tops of 120 and 480 give
                            // vertical.
                            if (firstChildRect.top == secondChildRect.top) {
                                scrollDirections.add(
                                    AxeScrollDirection.ScrollHorizontal(
                                        boundsInScreen()
                                    )
                                )
                            } else {
                                scrollDirections.add(AxeScrollDirection.ScrollVertical(boundsInScreen()))
                            }
                        }
                    }
                }
            }

        // Each child gets its own copy of the directions gathered so far, so nested scroll
        // containers add to their own copy and never change the parent's list.
        for (i in 0 until nodeInfo.childCount) {
            nodeInfo.getChild(i)?.let {
                children.add(
                    AxeViewWrapper(
                        nodeInfo.getChild(i),
                        scrollingDirection = scrollDirections.toMutableList()
                    )
                )
            }

            }
        }
        return children
    }

    /**
     * This wrapper reports no delegate override, no orientation, no text color, no app label and
     * no fragment or activity names; those values stay at their defaults.
     */
    override fun overridesAccessibilityDelegate(): Boolean {
        return false
    }

    override fun isVisibleToUser(): Boolean {
        return this.nodeInfo?.isVisibleToUser ?: false
    }

    override fun screenOrientation(): Int? {
        return null
    }

    override fun textColor(): AxeColor? {
        return null
    }

    override fun appLabel(): String? {
        return null
    }

    override fun hintText(): String? {
        return nodeInfo?.hintText?.toString()
    }

    override fun isRootView(): Boolean {
        // The node counts as the root when it has no parent; a null node also counts as the root.
        return nodeInfo?.parent == null
    }

    /**
     * Parses the resource name as a number; a typical name such as "com.app:id/button" fails to
     * parse and gives -1, as does a missing name.
     */
    override fun id(): Int {
        return try {
            this.nodeInfo?.viewIdResourceName?.toInt() ?: -1
        } catch (ex: NumberFormatException) {
            -1
        }
    }

    override fun screenTitle(): String? {
        // Only the root node reports the window title; every other node gives null.
        return this.nodeInfo?.window?.title?.takeIf { this.isRootView() }?.toString()
    }

    override fun activityClassName(): String? {
        return null
    }

    override fun isLongClickable(): Boolean {
        return this.nodeInfo?.isLongClickable ?: false
    }

    override fun isComposeView(): Boolean {
        return false
    }

    override fun scrollingDirection(): MutableList<AxeScrollDirection> {
        // Returns the live list and not a copy, so callers share state with this wrapper and with
        // later children() calls.
        return scrollDirections
    }

    /**
     * Collects every ML Kit rectangle and text that isMlTextWithin accepts against this node's
     * bounds. Only nodes with text, image views, or nodes reported as TextView with no text along
     * their first-child line are checked; any other node gives an empty list.
     */
    override fun mlKitIdentifiedTextAndBoundsInScreen(): MutableList<TextBoundsInScreen> {
        if (nodeInfo == null) {
            return mutableListOf()
        }

        val boundsToTextInfo: MutableList<TextBoundsInScreen> = mutableListOf()
        val hasMlKitIdentifiedText = (text() != null) || isViewImageType || ((className() == "TextView") && !hasChildWhichContainsTextInFamilyTree(nodeInfo))
        if (hasMlKitIdentifiedText) {
            for ((axeRect, mlkitOcrText) in MlKitConfig.mlKitBoundsToTextMap) {
                if ((axeRect).isMlTextWithin(boundsInScreen())) {
                    boundsToTextInfo.add(TextBoundsInScreen(axeRect, mlkitOcrText))
                }
            }
        }

        return boundsToTextInfo
    }

    /**
     * Starts from a copy of the globally ignored rules, then adds any rules mapped to this view's
     * resource entry name; a null node ignores nothing.
     */
    override fun ignoreRules(): Set<String> {
        if (nodeInfo == null) {
            return hashSetOf()
        }

        var ignoredGlobalRules: HashSet<String> = hashSetOf()

        if (RuleRunnerConfig.totallyIgnoredRules.isNotEmpty()) {
            ignoredGlobalRules = RuleRunnerConfig.totallyIgnoredRules.toHashSet()
        }

        val ignoreRulesForViewIdResourceName = RuleRunnerConfig.ignoreByViewIdResourceName[viewIdEntryName]
        // The additions apply only when the view has a resource name, its entry name is a key in
        // the ignore map, and that key maps to a rule set.
        if (RuleRunnerConfig.ignoreByViewIdResourceName.isNotEmpty() && nodeInfo.viewIdResourceName != null && isViewIgnoredByViewIdResourceName() && ignoreRulesForViewIdResourceName != null) {
            ignoredGlobalRules.addAll(ignoreRulesForViewIdResourceName)
        }

        if (ignoredGlobalRules.isEmpty()) {
            ignoredGlobalRules = HashSet()
        }

        return ignoredGlobalRules
    }

    override fun calculatedProps(): MutableMap<String, Any?> {
        // A linked map keeps the properties in insertion order; name and value both come from the
        // node's text, and missing strings become empty strings.
        return linkedMapOf<String, Any?>(
            CalculatedPropsEnum.NAME.prop to (text() ?: ""),
            CalculatedPropsEnum.ROLE.prop to (className() ?: ""),
            CalculatedPropsEnum.STATE.prop to (if (!isEnabled()) "Disabled" else "Enabled"),
            CalculatedPropsEnum.VALUE.prop to (text() ?: ""),
            CalculatedPropsEnum.IS_VISIBLE_TO_USER.prop to isVisibleToUser(),
            CalculatedPropsEnum.IS_SLIDER_VIEW_TYPE.prop to (className()?.contains("SeekBar") ?: false),
            CalculatedPropsEnum.CONTAINS_INVISIBLE_CHILD_WITH_TEXT.prop to containsInvisibleChildWithText()
        )
    }

    /**
     * True only when all bits of action are set, so a combined mask needs every one of its
     * actions.
     */
    private fun checkActionsBitmask(action: Int): Boolean {
        return this.nodeInfo?.let {
            (it.actions and action) == action
        } ?: false
    }

    private fun checkActions(action: AccessibilityNodeInfoCompat.AccessibilityActionCompat): Boolean {
        return this.nodeInfo?.actionList?.contains(action) ?: false
    }

    /**
     * Gathers the text of every ML Kit entry that isMlTextWithin accepts against this node's
     * bounds; className uses only whether this list is empty.
     */
    private fun mlKitIdentifiedTexts(): MutableList<String> {
        val labelList = mutableListOf<String>()
        for ((axeRect, mlkitOcrText) in MlKitConfig.mlKitBoundsToTextMap) {
            if ((axeRect).isMlTextWithin(boundsInScreen())) {
                labelList.add(mlkitOcrText)
            }
        }
        return labelList
    }

    private fun checkLabelThroughParent(nodeInfo: AccessibilityNodeInfoCompat): AccessibilityNodeInfoCompat? {
        // Uses the first child with text of a clickable generic View parent as the label.
        val parent = nodeInfo.parent ?: return null
        // The parent must be clickable and exactly android.view.View; its first child with
        // non-empty text is returned, and that may be the checkbox itself if it has text.
        if (parent.isClickable && parent.className.equals("android.view.View")) {
            for (i in 0 until parent.childCount) {
                if (parent.getChild(i)?.text.isNullOrEmpty().not()) {
                    return parent.getChild(i)
                }
            }
        }

        return null
    }

    /**
     * Matching ignores case and checks substrings, so any class name containing "EditText" counts,
     * including custom subclasses.
     */
    private fun isEditText(className: CharSequence?): Boolean {
        if (className == null) {
            return false
        }
        return className.contains("EditText", true)
    }

    private fun isCheckBoxOrSwitch(
        className: CharSequence?
    ): Boolean {
        if (className == null) {
            return false
        }

        // Substring matching ignores case, so names such as SwitchCompat or AppCompatCheckBox also
        // count.
        return className.contains("Switch", true) ||
                className.contains("CheckBox", true)
    }

    /**
     * Checks the node itself, then follows only the first child at each level; text held by a
     * second or later child is not found. For example, a node whose children are an empty layout
     * and a texted label returns false.
     */
    private fun hasChildWhichContainsTextInFamilyTree(child: AccessibilityNodeInfoCompat?): Boolean {
        when {
            child == null -> {
                return false
            }
            hasText(child) -> {
                return true
            }
            child.childCount > 0 -> {
                val grandChild: AccessibilityNodeInfoCompat? = child.getChild(0)
                return (grandChild != null && hasText(grandChild)) || hasChildWhichContainsTextInFamilyTree(grandChild)
            }
            else -> {
                return false
            }
        }
    }

    // Checks text and content description of the child and down its first-child line,
    // used to find a label for edit texts
    private fun hasChildWhichContainsTextOrContentDescriptionInFamilyTree(
        child: AccessibilityNodeInfoCompat?
    ): Boolean {
        when {
            child == null -> {
                return false
            }
            hasTextOrContentDescription(child) -> {
                return true
            }
            // The grandchild is checked directly and then again as the start of the recursive
            // call; the result is the same either way.
            child.childCount > 0 -> {
                val grandChild: AccessibilityNodeInfoCompat? = child.getChild(0)
                return (grandChild != null && hasTextOrContentDescription(grandChild)) ||
                        hasChildWhichContainsTextOrContentDescriptionInFamilyTree(grandChild)
            }
            else -> {
                return false
            }
        }
    }

    private fun hasText(child: AccessibilityNodeInfoCompat): Boolean =
        child.text?.isNotEmpty() ?: false

    private fun hasTextOrContentDescription(child: AccessibilityNodeInfoCompat): Boolean {
        val hasText = child.text?.isNotEmpty() ?: false
        // Content description counts only when its string form is non-empty.
        val hasContentDescription =
            child.contentDescription?.let { contentDescription ->
                AxeTextUtils.charSequenceToString(child.contentDescription)!!
                    .isNotEmpty()
            } ?: false

        return hasText || hasContentDescription
    }

    /**
     * Looks only at direct children: true when any child has non-empty text but is not visible to
     * the user.
     */
    private fun containsInvisibleChildWithText(): Boolean {
        nodeInfo ?: return false

        for (i in 0 until nodeInfo.childCount) {
            val child = nodeInfo.getChild(i) ?: continue
            if (!child.text.isNullOrEmpty()) {
                if (!child.isVisibleToUser) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Checks only for the key, so a view whose entry name maps to null still counts as ignored
     * here; ignoreRules also requires a non-null rule set.
     */
    private fun isViewIgnoredByViewIdResourceName(): Boolean {
        return RuleRunnerConfig.ignoreByViewIdResourceName.containsKey(viewIdEntryName)
    }
}
