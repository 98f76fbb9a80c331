package com.deque.axe.android

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import com.deque.axe.android.accessibilitynodeutils.AccessibilityNodeChecks
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.accessibilitynodeutils.NodeLabelChecks
import com.deque.axe.android.accessibilitynodeutils.RoleResolver
import com.deque.axe.android.accessibilitynodeutils.SpeakingNodes
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.config.MlKitConfig
import com.deque.axe.android.config.RuleRunnerConfig
import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.containers.AxeActionsContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.CalculatedProps
import com.deque.axe.android.rules.utils.TextMatch
import com.deque.axe.android.utils.AncestorPropsUtils
import com.deque.axe.android.utils.AxeTextUtils
import com.deque.axe.android.utils.RecursiveTextUtils
import com.deque.axe.android.utils.TextSimilarity
import com.deque.axe.android.utils.TrimmedTreeRegistry
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.TextBoundsInScreen
import java.math.BigInteger
import java.util.UUID

public class AxeViewImpl(
    @Transient private val nodeInfoCompat: AccessibilityNodeInfoCompat? =  null,
    private val isLabelFor: Boolean = false,
    private val isSpeakingFor: Boolean = false,
    private val scrollContainer: AxeScrollDirectionContainer = AxeScrollDirectionContainer(),
    override val ancestorProps: AncestorProps? = null,
    private val trimmedNodeHashes: HashSet<Pair<String, Rect>> = HashSet(),
) : AxeView() {
    override val axeViewId: String
    override val boundsInScreen: AxeRect
    override val className: String?
    override val contentDescription: String?
    override val isAccessibilityFocusable: Boolean
    public val isFocusable: Boolean
    override val isClickable: Boolean
    override val isEnabled: Boolean
    override val isImportantForAccessibility: Boolean
    public val isInTrimmedTree: Boolean
    override val children: List<AxeView>
    override val labeledBy: AxeView?
    override val packageName: String?
    override val paneTitle: String?
    override val text: String?
    override val viewIdResourceName: String?
    override val hintText: String?
    override val value: String?
    override val overridesAccessibilityDelegate: Boolean
    override val isVisibleToUser: Boolean
    override val textColor: AxeColor?
    public val id: Int
    override val isLongClickable: Boolean
    override val ignoreRules: Set<String>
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
    public val contentDescriptionRecursive: String?


    private val isInHiddenBranchLazy: Lazy<Boolean> = lazy(InHiddenBranchInitializer(this))
    private val spokenByLazy: Lazy<AxeView?> = lazy(SpokenByInitializer(this))
    private val isTextAccessibleLazy: Lazy<Boolean?> = lazy(TextAccessibleInitializer(this))

    override var screenCanRotate: Boolean? = null
    override val isInHiddenBranch: Boolean
        get() = isInHiddenBranchLazy.value

    override val spokenBy: AxeView?
        get() = spokenByLazy.value

    override val isTextAccessible: Boolean?
        get() = isTextAccessibleLazy.value

    /**
     * The order of these assignments matters. boundsInScreen must come before inTrimmedTree, which
     * builds its lookup key from the bounds. The registry update must come before children, so
     * each child finds this view's axeViewId registered as its parent. scrollingDirection must
     * come before isOffScreen.
     */
    init {
        axeViewId = setAxeViewId()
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
        if (!isInTrimmedTree) {
            // A view with no parent id is treated as its own parent. Because nothing is registered
            // under that id yet, it becomes a root, and parentByViewId then maps it to itself.
            val parentId = ancestorProps?.parentAxeViewId ?: axeViewId
            val roots = TrimmedTreeRegistry.parentByViewId
            // If the parent is not in the registry (for example it was trimmed), this view starts
            // a new root branch instead of being attached as a child.
            if (roots[parentId] == null) {
                TrimmedTreeRegistry.rootIds.add(axeViewId)
            } else {
                TrimmedTreeRegistry.childrenByParentId.getOrPut(parentId) { hashSetOf() }
                    .add(axeViewId)
            }
            TrimmedTreeRegistry.parentByViewId[axeViewId] = parentId
        } else {
            // A trimmed view is left out of the registry, and its registered ancestor is handed to
            // removeTrimmedParent.
            ancestorProps?.parentAxeViewId?.let { ancestorId ->
                TrimmedTreeRegistry.removeTrimmedParent(ancestorId)
            }
        }

        children = children()
        labeledBy = labeledBy()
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

        // Views built only to describe a speaking source are not added to the hierarchy reference,
        // so they cannot be mistaken for real tree members.
        if (nodeInfoCompat != null && !isSpeakingFor) {
            AxeViewHierarchyReference.addView(nodeInfoCompat, this)
        }
    }

    override val treeNode: AxeView
        get() = this

    val treeChildren: Iterable<AxeView>
        get() = children

    /**
     * Identifies the view in this specific instance of AxeView no matter what
     * the content is.
     */
    val nodeId: String
        get() = axeViewId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AxeView

        if (boundsInScreen != other.boundsInScreen) return false
        if (className != other.className) return false
        if (contentDescription != other.contentDescription) return false
        if (isAccessibilityFocusable != other.isAccessibilityFocusable) return false
        if (isClickable != other.isClickable) return false
        if (isEnabled != other.isEnabled) return false
        if (isImportantForAccessibility != other.isImportantForAccessibility) return false
        if (labeledBy != other.labeledBy) return false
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
        result = 31 * result + (labeledBy?.hashCode() ?: 0)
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
     * Returns the node that speaks for this one. A node mapped to itself gives null. The result is
     * built with isSpeakingFor set, so it has no children and is not registered.
     */
    internal fun spokenByAxeView(): AxeView? {
        val node = nodeInfoCompat ?: return null
        val raw = SpeakingNodes.speakingSourceByNode[node]
        val source = raw?.takeUnless { it == node }
        return source?.let { AxeViewImpl(it, isSpeakingFor = true) }
    }

    /**
     * Formats a random UUID as a 40-digit, zero-padded decimal string. The 32 hex digits are read
     * as an unsigned 128-bit number, and its largest value (about 3.4e38) has 39 digits, so the
     * result always starts with at least one zero. A fresh id is made per instance, so two views
     * built from the same node never share an id.
     */
    private fun setAxeViewId(): String {
        return String.format("%040d", BigInteger(UUID.randomUUID().toString().replace("-", ""), 16))
    }

    /**
     * Uses the scroll container inherited from the ancestors, so it must run after
     * scrollingDirection is assigned.
     */
    private fun offScreen(): Boolean = scrollingDirection.isOffScreen(boundsInScreen)

    private fun speakingText(): AxeSpeakingText? =
        nodeInfoCompat?.let(SpeakingNodes::speakingTextOf)

    private fun textRecursive(): String? = RecursiveTextUtils.textRecursive(this)

    private fun contentDescriptionRecursive(): String? = RecursiveTextUtils.contentDescriptionRecursive(this)

    /**
     * The lookup key is the node's hash code in hex together with its screen bounds. A view
     * without a node uses a null hash, so it only matches an entry keyed with null.
     */
    private fun inTrimmedTree(): Boolean {
        val nodeHashCode = nodeHashCode()
        val rect = Rect(boundsInScreen.left, boundsInScreen.top, boundsInScreen.right, boundsInScreen.bottom)
        return trimmedNodeHashes.contains(Pair(nodeHashCode, rect))
    }

    // A registered view is in a hidden branch when the root of its branch overlaps one of that
    // root's siblings (either bounds lie within the other).
    internal fun inHiddenBranch(): Boolean {
        // Only views registered in the hierarchy map are checked
        if (TrimmedTreeRegistry.parentByViewId[axeViewId] == null) {
            return false
        }

        // The result is cached per branch root
        val rootId = TrimmedTreeRegistry.rootIdOf(axeViewId)
        // All views under one root share this cached answer, so the sibling overlap test runs at
        // most once per branch root.
        TrimmedTreeRegistry.hiddenBranchCache[rootId]?.let { return it }

        val rootView = AxeViewHierarchyReference.getAxeViewFromAxeViewId(rootId) ?: return false
        val siblings = AxeViewHierarchyReference.getSiblings(rootView)
        val rootBounds = rootView.boundsInScreen
        // A branch counts as hidden when the root and any one of its siblings contain each other
        // in either direction.
        val isInHiddenBranch = siblings.any { sibling ->
            val siblingBounds = sibling.boundsInScreen
            siblingBounds.isWithin(rootBounds) || rootBounds.isWithin(siblingBounds)
        }

        TrimmedTreeRegistry.hiddenBranchCache[rootId] = isInHiddenBranch
        return isInHiddenBranch
    }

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
        val node = nodeInfoCompat ?: return null
        return textAccessibleFor(node, ancestorProps?.closestFocusableAncestorAnnouncedText)
    }

    private fun textAccessibleFor(
        node: AccessibilityNodeInfoCompat,
        closestFocusableAncestorAnnouncedText: String?
    ): Boolean {
        val nodeText = node.text?.takeUnless { it.isNullOrEmpty() } ?: return false
        val contentDesc = node.contentDescription

        // If node has its own content desc, check similarity to text
        if (AccessibilityNodeChecks.isAccessibilityFocusable(node) && !contentDesc.isNullOrEmpty()) {
            val textStr = node.text?.toString() ?: ""
            val descStr = node.contentDescription?.toString() ?: ""
            if (TextSimilarity.score(textStr, descStr) < 0.8) return false
        }

        if (AccessibilityNodeChecks.isAccessibilityFocusable(node)) {
            return true
        }

        // Next, a label node passes only if it is focusable and its content description contains
        // this node's text, ignoring case.
        node.labelFor?.let { labelNode ->
            val labelDescription = labelNode.contentDescription
            val labelContentDesc = labelNode.contentDescription
            if (AccessibilityNodeChecks.isAccessibilityFocusable(labelNode) &&
                !labelDescription.isNullOrEmpty() &&
                labelContentDesc?.contains(nodeText, ignoreCase = true) == true
            ) {
                return true
            }
        }

        // finally check if the text has been announced by it via the closest ancestor accessibility focusable view
        if (node.text.isNullOrEmpty()) return false
        val closestAncestorText = closestFocusableAncestorAnnouncedText ?: return false
        if (closestAncestorText.isEmpty()) return false
        val textStr = node.text?.toString() ?: ""
        // The last check accepts text that was already announced by the closest focusable
        // ancestor. An absent or empty announcement fails.
        return TextMatch.matches(textStr, closestAncestorText)
    }

    private fun nodeHashCode(): String? {
        return this.nodeInfoCompat?.let { Integer.toHexString(it.hashCode()) }
    }

    private fun boundsInScreen(): AxeRect {
        val nodeInfoCompat = nodeInfoCompat ?: return AxeRect(0,0,0,0)
        val boundsInScreen = Rect()
        nodeInfoCompat.getBoundsInScreen(boundsInScreen)
        return AxeRect(
            boundsInScreen.left,
            boundsInScreen.right,
            boundsInScreen.top,
            boundsInScreen.bottom)
    }

    private fun className(): String? {
        // Views without a node, or with no usable class name, report the class name of Any, which
        // is java.lang.Object.
        val fallbackClassName: String? = Any::class.java.name
        val info = nodeInfoCompat ?: return fallbackClassName

        val className = AxeTextUtils.charSequenceToString(info.className)
        return when {
            // A plain android.view.View that has a role description reports that description as
            // its class name. If it instead has ML Kit text within its bounds and visible text, it
            // reports "TextView".
            className == "android.view.View" &&
                    !AxeTextUtils.charSequenceToString(info.roleDescription).isNullOrEmpty() ->
                AxeTextUtils.charSequenceToString(info.roleDescription) ?: fallbackClassName

            className == "android.view.View" && hasMlKitIdentifiedText() && !NodeLabelChecks.hasNoVisibleText(info) -> "TextView"

            !AxeTextUtils.isNullOrEmpty(className) -> className

            else -> fallbackClassName
        }
    }

    private fun role(): AndroidElementRole {
        val node = nodeInfoCompat ?: return AndroidElementRole.NONE
        return RoleResolver.resolve(node)
    }

    private fun contentDescription() : String? {
        return nodeInfoCompat?.let { AxeTextUtils.charSequenceToString(it.contentDescription) }
    }

    private fun accessibilityFocusable(): Boolean {
        val node = nodeInfoCompat ?: return false
        return AccessibilityNodeChecks.isAccessibilityFocusable(node)
    }

    private fun focusable(): Boolean {
        return nodeInfoCompat?.isFocusable == true
    }

    /**
     * A view counts as clickable if the click action appears in either the legacy bitmask or the
     * action list, or if the node's clickable flag is set.
     */
    private fun clickable(): Boolean {
        return checkActionsBitmask(AccessibilityNodeInfo.ACTION_CLICK) ||
                checkActions(AccessibilityActionCompat.ACTION_CLICK) ||
                nodeInfoCompat?.isClickable == true
    }

    private fun enabled(): Boolean {
        return nodeInfoCompat?.isEnabled == true
    }

    private fun importantForAccessibility(): Boolean {
        return nodeInfoCompat?.isImportantForAccessibility == true
    }

    /**
     * Returns null for views that are themselves labels, so following a label never builds that
     * label's own label and cannot loop.
     */
    private fun labeledBy() : AxeView? {
        val node = nodeInfoCompat ?: return null
        if (isLabelFor) return null

        val role = role()

        var label = node.labeledBy
        // An explicit labeledBy node always takes priority over the role-based guesses below.
        if (label != null) return AxeViewImpl(label, isLabelFor = true)

        // For edit text fields, use a child that is a label node
        if (role == AndroidElementRole.EDIT_TEXT) {
            for (i in 0 until node.childCount) {
                val child: AccessibilityNodeInfoCompat? = node.getChild(i)
                if (child != null && NodeLabelChecks.isLabelNode(child)) {
                    return AxeViewImpl(child)
                }
            }
        }

        // For switches and check boxes, use a sibling with text inside a clickable View parent
        if (role == AndroidElementRole.SWITCH || role == AndroidElementRole.CHECK_BOX) {
            label = null

            val parentNode = node.parent
            // A switch or check box is labeled by the first sibling with text, but only when the
            // parent is a clickable plain View that has more than one child.
            if (parentNode != null &&
                parentNode.childCount != 1 &&
                parentNode.isClickable &&
                parentNode.className == "android.view.View"
            ) {
                for (i in 0 until parentNode.childCount) {
                    val child = parentNode.getChild(i)
                    if (child != null && !child.text.isNullOrEmpty() && child !== node) {
                        label = child
                        break
                    }
                }
            }

            if (label != null) return AxeViewImpl(label, isLabelFor = true)
        }

        return null
    }

    private fun packageName(): String? {
        val node = nodeInfoCompat ?: return null
        return node.packageName.toString()
    }

    private fun paneTitle(): String? {
         // Views without a node, or without a pane title, report the fixed string "No pane title"
         // rather than null.
         return nodeInfoCompat?.paneTitle?.toString() ?: "No pane title"
    }

    private fun text(): String? {
        return nodeInfoCompat?.let { AxeTextUtils.charSequenceToString(it.text) }
    }

    private fun viewIdResourceName(): String? {
        return nodeInfoCompat?.viewIdResourceName
    }

    private fun hintText(): String? {
        return nodeInfoCompat?.hintText?.toString()
    }

    private fun value(): String? {
        return null
    }

    /**
     * Children are only built for real tree views. Label and speaking-for views return an empty
     * list, which stops labeledBy and spokenBy from recursing through the whole subtree again.
     */
    private fun children(): List<AxeView> {
        val axeViewChildren = mutableListOf<AxeView>()
        val node = nodeInfoCompat ?: return axeViewChildren
        if (isLabelFor || isSpeakingFor) return axeViewChildren

        val newScrollContainer = scrollingDirection()
        val boundsInScreen = boundsInScreen()
        val scrollList: MutableList<AxeScrollDirection> = newScrollContainer.scrollList.toMutableList()
        val hasScrollForward = node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_FORWARD)
        val hasScrollBackward = node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD)
        val hasVerticalScroll = node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_UP) ||
                node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_DOWN)
        val hasHorizontalScroll = node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_RIGHT) ||
                node.actionList.contains(AccessibilityActionCompat.ACTION_SCROLL_LEFT)

        // The scroll axis comes from the explicit directional actions when they are present.
        // Forward-only is recorded as "down" and backward-only as "up". When both are present,
        // both flags are false.
        if (hasScrollForward || hasScrollBackward) {
            val hasScrollDown = hasScrollForward && !hasScrollBackward
            val hasScrollUp = hasScrollBackward && !hasScrollForward
            if (hasVerticalScroll) {
                scrollList.add(AxeScrollDirection.ScrollVertical(boundsInScreen, hasScrollDown, hasScrollUp))
            } else if (hasHorizontalScroll) {
                scrollList.add(AxeScrollDirection.ScrollHorizontal(boundsInScreen, hasScrollDown, hasScrollUp))
            } else {
                // Without a directional action, the axis is guessed from child layout: if any
                // later child starts at or below the first child's bottom, the list is vertical.
                // For example, a first child with bottom 100 and a second child with top 120 gives
                // vertical, while children laid side by side give horizontal. With no children the
                // sliced list is empty, so ySet[0] is never read and the result is horizontal.
                val ySet = mutableListOf<Rect>()
                for (i in 0 until node.childCount) {
                    val child = node.getChild(i)
                    if (child != null) {
                        val rect = Rect()
                        child.getBoundsInScreen(rect)
                        ySet.add(rect)
                    }
                }
                val slicedList = ySet.drop(1)
                if (slicedList.any { it.top >= ySet[0].bottom }) {
                    scrollList.add(AxeScrollDirection.ScrollVertical(boundsInScreen, hasScrollDown, hasScrollUp))
                } else {
                    scrollList.add(AxeScrollDirection.ScrollHorizontal(boundsInScreen, hasScrollDown, hasScrollUp))
                }
            }
        }

        // Every child receives the same container, which holds the inherited scroll directions
        // plus this node's own direction. That lets descendants decide whether they are off screen
        // within any scrolling ancestor.
        val resultScrollContainer: AxeScrollDirectionContainer = AxeScrollDirectionContainer(scrollList)

        for (i in 0 until node.childCount) {
            val child = node.getChild(i)
            if (child != null) {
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
                    nodeInfoCompat = child,
                    scrollContainer = resultScrollContainer,
                    ancestorProps = ancestorProps,
                    trimmedNodeHashes = this.trimmedNodeHashes))
            }
        }
        return axeViewChildren
    }

    private fun overridesAccessibilityDelegate(): Boolean {
        return false
    }

    private fun visibleToUser(): Boolean {
        return nodeInfoCompat?.isVisibleToUser == true
    }

    private fun textColor(): AxeColor? {
        return null
    }

    /**
     * This only gives a value when the resource name is purely numeric. Names of the usual
     * "package:id/name" form fail to parse and give -1, as does a missing name.
     */
    private fun id(): Int {
        val nodeInfo = nodeInfoCompat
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
        return nodeInfoCompat?.isLongClickable == true
    }

    private fun ignoreRules(): Set<String> {
        val node = nodeInfoCompat ?: return hashSetOf()
        val ignoredRules = hashSetOf<String>()

        // Rules that are ignored globally apply to every view that has a node. Views without a
        // node ignore nothing.
        if (RuleRunnerConfig.totallyIgnoredRules.isNotEmpty()) {
            ignoredRules.addAll(RuleRunnerConfig.totallyIgnoredRules)
        }

        val originalResourceName = node.viewIdResourceName
        // node.viewIdResourceName returns "com.yourPackageName:id/resourceName" by default, so we
        // get only the "resourceName" to compare it to our keys in RuleRunnerConfig.ignoreByViewIdResourceName
        val id = originalResourceName?.substringAfter("/", originalResourceName)

        val containsIgnoreRuleForId = RuleRunnerConfig.ignoreByViewIdResourceName.containsKey(id)

        if (RuleRunnerConfig.ignoreByViewIdResourceName.isNotEmpty() &&
            node.viewIdResourceName != null && containsIgnoreRuleForId) {
            val ignoredListForNode = RuleRunnerConfig.ignoreByViewIdResourceName[id]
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
        val node = nodeInfoCompat ?: return ArrayList()
        val boundsToTextList: MutableList<TextBoundsInScreen> = mutableListOf()

        // ML Kit text is only collected for text, buttons, images and clickable view groups
        if (text() != null ||
            (clickable() && role() == AndroidElementRole.VIEW_GROUP) ||
            isViewImageType() ||
            role() == AndroidElementRole.BUTTON ||
            role() == AndroidElementRole.BUTTON_WRAPPER ||
            role() == AndroidElementRole.IMAGE_BUTTON ||
            (role() == AndroidElementRole.AXE_TEXT_ONLY_ELEMENT && !NodeLabelChecks.hasNoVisibleText(node))
        ) {
            // For each ML Kit line whose height falls within this view's bounds, the words inside
            // the bounds are joined with single spaces. Lines that end up blank are skipped.
            for (entry in MlKitConfig.mlKitBoundsToTextMap.entries) {
                var newText = StringBuilder()
                if (entry.key.isMlLineWithinHeightBounds(boundsInScreen())) {
                    for (mlWordBoundsToText in entry.value) {
                        if (mlWordBoundsToText.axeRect.isMlWordWithinBounds(boundsInScreen())) {
                            newText.append((if (newText.isEmpty()) "" else " ") + mlWordBoundsToText.text)
                        }
                    }
                    if (!newText.toString().isBlank()) {
                        boundsToTextList.add(TextBoundsInScreen(
                            entry.key,
                            newText.toString()))
                    }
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
            containsInvisibleChild = nodeInfoCompat?.let { node ->
                (0 until node.childCount).any { index ->
                    val child = node.getChild(index)
                    // Reports true when any child has text but is not visible to the user. Null
                    // children are skipped.
                    !child?.text.isNullOrEmpty() && child?.isVisibleToUser == false
                }
            } ?: false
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
        val node = nodeInfoCompat ?: return null
        val title = node.window?.title ?: return null
        // Only root views, those whose node has no parent, report a window title.
        if (rootView()) return title.toString() else return null
    }

    private fun rootView(): Boolean = nodeInfoCompat?.parent == null

    /**
     * Known accessibility actions map to their AxeAction. Any other action counts as CUSTOM_ACTION
     * only when it has a label. Unlabeled unknown actions are dropped.
     */
    private fun actions(): AxeActionsContainer {
        val actions = mutableListOf<AxeAction>()
        nodeInfoCompat?.actionList?.forEach {
            val action: AxeAction? = when(it) {
                AccessibilityActionCompat.ACTION_ACCESSIBILITY_FOCUS -> AxeAction.ACCESSIBILITY_FOCUSABLE
                AccessibilityActionCompat.ACTION_CLICK -> AxeAction.CLICK
                AccessibilityActionCompat.ACTION_LONG_CLICK -> AxeAction.LONG_CLICK
                AccessibilityActionCompat.ACTION_SCROLL_FORWARD -> AxeAction.SCROLL_FORWARD
                AccessibilityActionCompat.ACTION_SCROLL_BACKWARD -> AxeAction.SCROLL_BACKWARD
                AccessibilityActionCompat.ACTION_SCROLL_RIGHT -> AxeAction.SCROLL_RIGHT
                AccessibilityActionCompat.ACTION_SCROLL_LEFT -> AxeAction.SCROLL_LEFT
                AccessibilityActionCompat.ACTION_SCROLL_UP -> AxeAction.SCROLL_UP
                AccessibilityActionCompat.ACTION_SCROLL_DOWN -> AxeAction.SCROLL_DOWN
                AccessibilityActionCompat.ACTION_SET_PROGRESS -> AxeAction.SET_PROGRESS
                AccessibilityActionCompat.ACTION_FOCUS -> AxeAction.ACTION_FOCUS
              else -> {
                  if (it.label != null) {
                      AxeAction.CUSTOM_ACTION
                  } else null
              }

            }
            if (action != null) actions.add(action)
        }
        return AxeActionsContainer(actions)
    }

    /**
     * Returns true only when every bit of the given mask is set in the node's legacy action
     * bitmask.
     */
    private fun checkActionsBitmask(action: Int): Boolean {
        val node = nodeInfoCompat ?: return false
        return node.actions and action == action
    }

    private fun checkActions(action: AccessibilityActionCompat): Boolean {
        return nodeInfoCompat?.actionList?.contains(action) == true
    }

    private fun hasMlKitIdentifiedText(): Boolean {
        return MlKitConfig.mlKitBoundsToTextMap.entries.any { it.key.isMlLineWithinHeightBounds(boundsInScreen()) }
    }

    /**
     * Any labeled action makes a node interactive, in addition to the click and long-click flags
     * and actions.
     */
    private fun isInteractive(): Boolean {
        val node = nodeInfoCompat ?: return false
        val baseInteractive =
            node.isClickable ||
                node.isLongClickable ||
                node.actionList.contains(AccessibilityActionCompat.ACTION_CLICK) ||
                node.actionList.contains(AccessibilityActionCompat.ACTION_LONG_CLICK)
        return baseInteractive || node.actionList.any { action ->
            action.label != null
        }
    }
}
