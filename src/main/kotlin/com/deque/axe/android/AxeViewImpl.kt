package com.deque.axe.android

import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.accessibilitynodeutils.containsInvisibleChildWithText
import com.deque.axe.android.accessibilitynodeutils.containsTextOrContentDescriptionInFamilyTree
import com.deque.axe.android.accessibilitynodeutils.hasChildWhichContainsTextInFamilyTree
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.conf.RuleRunnerConfig
import com.deque.axe.android.containers.AxeActionsContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainerImpl
import com.deque.axe.android.containers.CalculatedProps
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.state.ScanStateManager
import com.deque.axe.android.utils.AncestorPropsUtils
import com.deque.axe.android.utils.AxeTextUtils
import com.deque.axe.android.utils.RecursiveTextUtils
import com.deque.axe.android.utils.StringSimilarity
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl
import com.deque.axe.android.wrappers.TextBoundsInScreen
import java.math.BigInteger
import java.util.UUID

/**
 * The view built from one captured node. Building the root builds the whole tree, each child
 * getting its scroll container and ancestor props from its parent, and registers every view with
 * the scan's hierarchy reference.
 */
class AxeViewImpl(
    @Transient private val axeNodeInfo: AxeNodeInfo? = null,
    private val stateManager: ScanStateManager,
    private val ruleRunnerConfig: RuleRunnerConfig,
    private val scrollContainer: AxeScrollDirectionContainer = AxeScrollDirectionContainerImpl(),
    override val ancestorProps: AncestorProps? = null,
) : AxeView {
    override val axeViewId: String
    override val boundsInScreen: AxeRect
    override val className: String?
    override val contentDescription: String?
    override val isAccessibilityFocusable: Boolean
    override val isFocusable: Boolean
    override val isClickable: Boolean
    override val isEnabled: Boolean
    override val isImportantForAccessibility: Boolean
    override val isInTrimmedTree: Boolean
    override val children: List<AxeView>
    override val labeledById: String?
    override val packageName: String?
    override val paneTitle: String?
    override val text: String?
    override val viewIdResourceName: String?
    override val hintText: String?
    override val value: String?
    override val overridesAccessibilityDelegate: Boolean
    override val isVisibleToUser: Boolean
    override val textColor: AxeColor?
    override val id: Int
    override val isLongClickable: Boolean
    override val ignoreRules: Set<AxeRuleName>
    override val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen>
    override val calculatedProps: CalculatedProps
    override val screenTitle: String?
    override val isRootView: Boolean
    override val scrollingDirection: AxeScrollDirectionContainer
    override val actions: AxeActionsContainer
    override val role: AndroidElementRole
    override val isOffScreen: Boolean
    override val speakingText: AxeSpeakingText?
    override val textRecursive: String?
    override val contentDescriptionRecursive: String?


    private val isInHiddenBranchLazy: Lazy<Boolean> = lazy { inHiddenBranch() }
    private val spokenByLazy: Lazy<String?> = lazy { spokenByAxeViewId() }
    private val isTextAccessibleLazy: Lazy<Boolean?> = lazy { textAccessible() }

    override val scanState: ScanStateManager
        get() = stateManager

    override var screenCanRotate: Boolean? = null
    override val isInHiddenBranch: Boolean
        get() = isInHiddenBranchLazy.value

    override val spokenById: String?
        get() = spokenByLazy.value

    override val isTextAccessible: Boolean?
        get() = isTextAccessibleLazy.value

    /**
     * The order of these assignments matters. isAccessibilityFocusable must come before children
     * and speakingText, because a node's focusability depends on its ancestors having been
     * evaluated and only focusable nodes get speaking text. The branch registration must come
     * before children, so each child finds this view's axeViewId registered as its parent.
     * scrollingDirection must come before isOffScreen.
     */
    init {
        axeViewId = axeViewId()
        boundsInScreen = boundsInScreen()
        className = className()
        contentDescription = contentDescription()
        isAccessibilityFocusable = accessibilityFocusable()
        isFocusable = focusable()
        isClickable = clickable()
        isEnabled = enabled()
        isImportantForAccessibility = importantForAccessibility()
        isInTrimmedTree = inTrimmedTree()

        // hierarchy tracking
        stateManager.hiddenBranchUtil.buildTrimmedBranch(this)

        children = children()
        labeledById = labeledBy()
        packageName = packageName()
        paneTitle = paneTitle()
        text = text()
        viewIdResourceName = viewIdResourceName()
        hintText = hintText()
        value = value()
        overridesAccessibilityDelegate = overridesAccessibilityDelegate()
        isVisibleToUser = visibleToUser()
        textColor = textColor()
        id = id()
        isLongClickable = longClickable()
        ignoreRules = ignoreRules()
        mlKitIdentifiedTextAndBoundsInScreen = mlKitIdentifiedTextAndBoundsInScreen()
        calculatedProps = calculatedProps()
        screenTitle = screenTitle()
        isRootView = rootView()
        scrollingDirection = scrollingDirection()
        actions = actions()
        role = role()
        isOffScreen = offScreen()
        speakingText = speakingText()
        textRecursive = textRecursive()
        contentDescriptionRecursive = contentDescriptionRecursive()

        // Only views built from a node are added to the hierarchy reference, so lookups by node id
        // find them.
        if (axeNodeInfo != null) {
            stateManager.hierarchyReference.addView(this)
        }
    }

    override val treeNode: AxeView
        get() = this

    override val treeChildren: Iterable<AxeView>
        get() = children

    /**
     * Identifies the view in this specific instance of AxeView no matter what
     * the content is.
     */
    override val nodeId: String
        get() = axeViewId

    override fun appIdentifier(): String = packageName ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AxeView

        if (boundsInScreen != other.boundsInScreen) return false
        if (className != other.className) return false
        if (contentDescription != other.contentDescription) return false
        if (isAccessibilityFocusable != other.isAccessibilityFocusable) return false
        if (isFocusable != other.isFocusable) return false
        if (isClickable != other.isClickable) return false
        if (isLongClickable != other.isLongClickable) return false
        if (children != other.children) return false
        if (isEnabled != other.isEnabled) return false
        if (isImportantForAccessibility != other.isImportantForAccessibility) return false
        if (labeledById != other.labeledById) return false
        if (packageName != other.packageName) return false
        if (paneTitle != other.paneTitle) return false
        if (text != other.text) return false
        if (viewIdResourceName != other.viewIdResourceName) return false
        if (hintText != other.hintText) return false
        if (value != other.value) return false
        if (overridesAccessibilityDelegate != other.overridesAccessibilityDelegate) return false
        if (isVisibleToUser != other.isVisibleToUser) return false
        if (textColor != other.textColor) return false
        if (ignoreRules != other.ignoreRules) return false
        if (calculatedProps != other.calculatedProps) return false
        if (isRootView != other.isRootView) return false
        if (screenTitle != other.screenTitle) return false
        if (screenCanRotate != other.screenCanRotate) return false
        if (scrollingDirection != other.scrollingDirection) return false

        return true
    }

    override fun hashCode(): Int {
        var result = boundsInScreen.hashCode()
        result = 31 * result + (className?.hashCode() ?: 0)
        result = 31 * result + (contentDescription?.hashCode() ?: 0)
        result = 31 * result + isAccessibilityFocusable.hashCode()
        result = 31 * result + isFocusable.hashCode()
        result = 31 * result + isClickable.hashCode()
        result = 31 * result + isLongClickable.hashCode()
        result = 31 * result + children.hashCode()
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + isImportantForAccessibility.hashCode()
        result = 31 * result + (labeledById?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (paneTitle?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (viewIdResourceName?.hashCode() ?: 0)
        result = 31 * result + (hintText?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + overridesAccessibilityDelegate.hashCode()
        result = 31 * result + isVisibleToUser.hashCode()
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + ignoreRules.hashCode()
        return result
    }

    /**
     * Returns the id of the node that speaks for this one. A node mapped to itself gives null.
     */
    internal fun spokenByAxeViewId(): String? {
        val node = axeNodeInfo ?: return null
        return stateManager.speakingTextUtil.getSpeakingAncestor(node)?.id
    }

    /**
     * A view built from a node takes the node's id, so views and nodes of one scan share their
     * ids. A view without a node formats a random UUID as a 40-digit, zero-padded decimal string.
     * The 32 hex digits are read as an unsigned 128-bit number, and its largest value (about
     * 3.4e38) has 39 digits, so the result always starts with at least one zero.
     */
    private fun axeViewId(): String {
        axeNodeInfo?.let { return it.id }
        return String.format("%040d", BigInteger(UUID.randomUUID().toString().replace("-", ""), 16))
    }

    /**
     * Uses the scroll container inherited from the ancestors, so it must run after
     * scrollingDirection is assigned.
     */
    private fun offScreen(): Boolean = scrollingDirection.isOffScreen(boundsInScreen)

    private fun speakingText(): AxeSpeakingText? =
        axeNodeInfo?.let(stateManager.speakingTextUtil::speakingText)

    private fun textRecursive(): String? = RecursiveTextUtils.textRecursive(this)

    private fun contentDescriptionRecursive(): String? = RecursiveTextUtils.contentDescriptionRecursive(this)

    /**
     * The capture marks the nodes of the trimmed tree. A view without a node is not in it.
     */
    private fun inTrimmedTree(): Boolean {
        return axeNodeInfo?.isInTrimmedTree == true
    }

    // A registered view is in a hidden branch when the root of its branch overlaps one of that
    // root's siblings (either bounds lie within the other).
    internal fun inHiddenBranch(): Boolean = stateManager.hiddenBranchUtil.isNodeInHiddenBranch(this)

    /**
     * Returns whether the text of a text-only element is accessible, or null for other roles
     * and views without a node.
     *
     * Checks the node's own content description, the content description of the node it labels,
     * and the text announced by the closest focusable ancestor.
     */
    internal fun textAccessible(): Boolean? {
        // Only text-only elements get an answer. Other roles, and views without a node, give null.
        if (role != AndroidElementRole.AXE_TEXT_ONLY_ELEMENT) return null
        val node = axeNodeInfo ?: return null
        return textAccessibleFor(node, ancestorProps?.closestFocusableAncestorAnnouncedText)
    }

    private fun textAccessibleFor(
        node: AxeNodeInfo,
        closestFocusableAncestorAnnouncedText: String?
    ): Boolean {
        val nodeText = node.text?.takeUnless { it.isNullOrEmpty() } ?: return false
        val contentDesc = node.contentDescription

        // If node has its own content desc, check similarity to text
        if (stateManager.accessibilityFocusUtil.isAccessibilityFocusable(node) && !contentDesc.isNullOrEmpty()) {
            val textStr = node.text ?: ""
            val descStr = node.contentDescription ?: ""
            if (StringSimilarity.similarity(textStr, descStr) < 0.8) return false
        }

        if (stateManager.accessibilityFocusUtil.isAccessibilityFocusable(node)) {
            return true
        }

        // Next, a label node passes only if it is focusable and its content description contains
        // this node's text, ignoring case.
        stateManager.hierarchyReference.getLabelFor(node)?.let { labelNode ->
            val labelContentDesc = labelNode.contentDescription
            if (stateManager.accessibilityFocusUtil.isAccessibilityFocusable(labelNode) &&
                !labelContentDesc.isNullOrEmpty() &&
                labelContentDesc.contains(nodeText, ignoreCase = true)
            ) {
                return true
            }
        }

        // finally check if the text has been announced by it via the closest ancestor accessibility focusable view
        if (node.text.isNullOrEmpty()) return false
        val closestAncestorText = closestFocusableAncestorAnnouncedText ?: return false
        if (closestAncestorText.isEmpty()) return false
        val textStr = node.text ?: ""
        // The last check accepts text that was already announced by the closest focusable
        // ancestor. An absent or empty announcement fails.
        return RuleUtil.matchesAllWords(textStr, closestAncestorText)
    }

    private fun boundsInScreen(): AxeRect {
        val axeNodeInfo = axeNodeInfo ?: return AxeRectImpl(0,0,0,0)
        val boundsInScreen = axeNodeInfo.boundsInScreen
        return AxeRectImpl(
            boundsInScreen.left,
            boundsInScreen.right,
            boundsInScreen.top,
            boundsInScreen.bottom)
    }

    private fun className(): String? {
        // Views without a node, or with no usable class name, report the class name of Any, which
        // is java.lang.Object.
        val fallbackClassName: String? = Any::class.java.name
        val info = axeNodeInfo ?: return fallbackClassName

        val className = AxeTextUtils.charSequenceToString(info.className)
        return when {
            // A plain android.view.View that has a role description reports that description as
            // its class name. If it instead has ML Kit text within its bounds and visible text, it
            // reports "TextView".
            className == "android.view.View" &&
                    !AxeTextUtils.charSequenceToString(info.roleDescription).isNullOrEmpty() ->
                AxeTextUtils.charSequenceToString(info.roleDescription) ?: fallbackClassName

            className == "android.view.View" && hasMlKitIdentifiedText() && info.hasChildWhichContainsTextInFamilyTree(stateManager.hierarchyReference) -> "TextView"

            !AxeTextUtils.isNullOrEmpty(className) -> className

            else -> fallbackClassName
        }
    }

    private fun role(): AndroidElementRole {
        val node = axeNodeInfo ?: return AndroidElementRole.NONE
        return node.role
    }

    private fun contentDescription() : String? {
        return axeNodeInfo?.let { AxeTextUtils.charSequenceToString(it.contentDescription) }
    }

    private fun accessibilityFocusable(): Boolean {
        val node = axeNodeInfo ?: return false
        return stateManager.accessibilityFocusUtil.isAccessibilityFocusable(node)
    }

    private fun focusable(): Boolean {
        return axeNodeInfo?.isFocusable == true
    }

    /**
     * A view counts as clickable if the click action appears in the action list, or if the node's
     * clickable flag is set.
     */
    private fun clickable(): Boolean {
        return checkActions(AxeAction.CLICK) ||
                axeNodeInfo?.isClickable == true
    }

    private fun enabled(): Boolean {
        return axeNodeInfo?.isEnabled == true
    }

    private fun importantForAccessibility(): Boolean {
        return axeNodeInfo?.isImportantForAccessibility == true
    }

    /**
     * Returns the id of the node that labels this one, or null when no label is found.
     */
    private fun labeledBy() : String? {
        val node = axeNodeInfo ?: return null

        val role = role()

        var label = stateManager.hierarchyReference.getLabeledBy(node)
        // An explicit labeledBy node always takes priority over the role-based guesses below.
        if (label != null) return label.id

        // For edit text fields, use a child that is a label node
        if (role == AndroidElementRole.EDIT_TEXT) {
            for (child in stateManager.hierarchyReference.getChildren(node)) {
                if (child.containsTextOrContentDescriptionInFamilyTree(stateManager.hierarchyReference)) {
                    return child.id
                }
            }
        }

        // For switches and check boxes, use a sibling with text inside a clickable View parent
        if (role == AndroidElementRole.SWITCH || role == AndroidElementRole.CHECK_BOX) {
            label = null

            val parentNode = stateManager.hierarchyReference.getParent(node)
            // A switch or check box is labeled by the first sibling with text, but only when the
            // parent is a clickable plain View that has more than one child.
            if (parentNode != null &&
                parentNode.childCount != 1 &&
                parentNode.isClickable &&
                parentNode.className == "android.view.View"
            ) {
                for (child in stateManager.hierarchyReference.getChildren(parentNode)) {
                    if (!child.text.isNullOrEmpty() && child !== node) {
                        label = child
                        break
                    }
                }
            }

            if (label != null) return label.id
        }

        return null
    }

    private fun packageName(): String? {
        val node = axeNodeInfo ?: return null
        return node.packageName
    }

    private fun paneTitle(): String? {
         // Views without a node, or without a pane title, report the fixed string "No pane title"
         // rather than null.
         return axeNodeInfo?.paneTitle ?: "No pane title"
    }

    private fun text(): String? {
        return axeNodeInfo?.let { AxeTextUtils.charSequenceToString(it.text) }
    }

    private fun viewIdResourceName(): String? {
        return axeNodeInfo?.viewIdResourceName
    }

    private fun hintText(): String? {
        return axeNodeInfo?.hintText
    }

    private fun value(): String? {
        return null
    }

    /**
     * Children are built from the child nodes in the scan's node map. Every child receives the
     * same container, which holds the inherited scroll directions plus this node's own direction.
     * That lets descendants decide whether they are off screen within any scrolling ancestor.
     */
    private fun children(): List<AxeView> {
        val axeViewChildren = mutableListOf<AxeView>()
        val node = axeNodeInfo ?: return axeViewChildren

        val resultScrollContainer: AxeScrollDirectionContainer =
            stateManager.axeScrollUtil.createScrollContainer(node, scrollingDirection(), boundsInScreen())

        for (child in stateManager.hierarchyReference.getChildren(node)) {
            // Each child's ancestor props carry this view's focusability, announced text,
            // interactivity and id, and whether it is a web view. The child uses these for
            // parent registration and for textAccessible.
            val ancestorProps = AncestorPropsUtils.updateAncestorProps(
                this.ancestorProps,
                isAccessibilityFocusable,
                speakingText()?.announcedText,
                isInteractive(),
                axeViewId,
                role() == AndroidElementRole.WEB_VIEW
            )
            axeViewChildren.add(AxeViewImpl(
                axeNodeInfo = child,
                stateManager = stateManager,
                ruleRunnerConfig = ruleRunnerConfig,
                scrollContainer = resultScrollContainer,
                ancestorProps = ancestorProps))
        }
        return axeViewChildren
    }

    private fun overridesAccessibilityDelegate(): Boolean {
        return false
    }

    private fun visibleToUser(): Boolean {
        return axeNodeInfo?.isVisibleToUser == true
    }

    private fun textColor(): AxeColor? {
        return null
    }

    /**
     * This only gives a value when the resource name is purely numeric. Names of the usual
     * "package:id/name" form fail to parse and give -1, as does a missing name.
     */
    private fun id(): Int {
        val nodeInfo = axeNodeInfo
        if (nodeInfo != null) {
            val viewIdResourceName: String? = nodeInfo.viewIdResourceName
            if (viewIdResourceName != null) {
                return try {
                    Integer.parseInt(viewIdResourceName)
                } catch (e: NumberFormatException) {
                    -1
                }
            }
        }

        return -1
    }

    private fun longClickable(): Boolean {
        return axeNodeInfo?.isLongClickable == true
    }

    private fun ignoreRules(): Set<AxeRuleName> {
        val node = axeNodeInfo ?: return hashSetOf()
        val ignoredRules = hashSetOf<AxeRuleName>()

        // Rules that are ignored globally apply to every view that has a node. Views without a
        // node ignore nothing.
        if (ruleRunnerConfig.ignoredRules.isNotEmpty()) {
            ignoredRules.addAll(ruleRunnerConfig.ignoredRules)
        }

        val originalResourceName = node.viewIdResourceName
        // node.viewIdResourceName returns "com.yourPackageName:id/resourceName" by default, so we
        // get only the "resourceName" to compare it to our keys in ruleRunnerConfig.ignoreByViewIdResourceName
        val id = originalResourceName?.substringAfter("/", originalResourceName)

        val containsIgnoreRuleForId = ruleRunnerConfig.ignoreByViewIdResourceName.containsKey(id)

        if (ruleRunnerConfig.ignoreByViewIdResourceName.isNotEmpty() &&
            node.viewIdResourceName != null && containsIgnoreRuleForId) {
            val ignoredListForNode = ruleRunnerConfig.ignoreByViewIdResourceName[id]
            if (ignoredListForNode != null) {
                ignoredRules.addAll(ignoredListForNode)
            }
        }
        return if (ignoredRules.isNotEmpty()) {
            ignoredRules
        } else {
            hashSetOf()
        }
    }

    /**
     * Returns an empty list for views without a node, and for roles outside the text, button,
     * image and clickable view group cases listed below.
     */
    private fun mlKitIdentifiedTextAndBoundsInScreen(): List<TextBoundsInScreen> {
        val node = axeNodeInfo ?: return ArrayList()
        val boundsToTextList: MutableList<TextBoundsInScreen> = mutableListOf()

        // ML Kit text is only collected for text, buttons, images and clickable view groups
        if (text() != null ||
            (clickable() && role() == AndroidElementRole.VIEW_GROUP) ||
            isViewImageType() ||
            role() == AndroidElementRole.BUTTON ||
            role() == AndroidElementRole.BUTTON_WRAPPER ||
            role() == AndroidElementRole.IMAGE_BUTTON ||
            (role() == AndroidElementRole.AXE_TEXT_ONLY_ELEMENT && node.hasChildWhichContainsTextInFamilyTree(stateManager.hierarchyReference))
        ) {
            // Every word that text recognition found within this view's bounds, in the order
            // it was found. Blank words are skipped.
            for (mlWordBoundsToText in stateManager.mlDetectedWordsWithBounds) {
                if (mlWordBoundsToText.axeRect.isWithin(boundsInScreen()) && !mlWordBoundsToText.text.isBlank()) {
                    boundsToTextList.add(mlWordBoundsToText)
                }
            }
        }

        return boundsToTextList
    }

    private fun calculatedProps(): CalculatedProps {
        // The first argument also passes text(), positionally, alongside the named text argument.
        return CalculatedProps(
            text(),
            className = className(),
            text = text(),
            enabled = if (enabled()) "Enabled" else "Disabled",
            isVisibleToUser = visibleToUser(),
            // Reports true when any child has text but is not visible to the user.
            containsInvisibleChild = axeNodeInfo?.containsInvisibleChildWithText(stateManager.hierarchyReference) ?: false
        )
    }

    private fun isViewImageType(): Boolean {
        val className = className() ?: return false
        return className.contains("android.widget.ImageView")
    }

    /**
     * Returns the scroll container passed in by the parent view.
     */
    private fun scrollingDirection(): AxeScrollDirectionContainer {
        return this.scrollContainer
    }

    private fun screenTitle(): String? {
        val node = axeNodeInfo ?: return null
        val title = node.windowTitle ?: return null
        // Only root views, those whose node has no parent, report a window title.
        if (rootView()) return title else return null
    }

    private fun rootView(): Boolean = axeNodeInfo?.parentId == null

    /**
     * The capture already maps the node's actions to AxeActions, with any other labelled action
     * as CUSTOM_ACTION.
     */
    private fun actions(): AxeActionsContainer {
        return AxeActionsContainer(axeNodeInfo?.actionList ?: emptyList())
    }

    private fun checkActions(action: AxeAction): Boolean {
        return axeNodeInfo?.actionList?.contains(action) == true
    }

    private fun hasMlKitIdentifiedText(): Boolean {
        return stateManager.mlDetectedWordsWithBounds.any { it.axeRect.isWithin(boundsInScreen()) }
    }

    /**
     * Any custom (labelled) action makes a node interactive, in addition to the click and
     * long-click flags and actions.
     */
    private fun isInteractive(): Boolean {
        val node = axeNodeInfo ?: return false
        val baseInteractive =
            node.isClickable ||
                node.isLongClickable ||
                node.actionList.contains(AxeAction.CLICK) ||
                node.actionList.contains(AxeAction.LONG_CLICK)
        return baseInteractive || node.actionList.contains(AxeAction.CUSTOM_ACTION)
    }
}
