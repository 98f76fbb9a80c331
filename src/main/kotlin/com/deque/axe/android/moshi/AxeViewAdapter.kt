/*
 * Turns a deserialized AxeViewJSON tree into AxeView objects by copying each field and converting
 * children recursively, so the result mirrors the JSON tree node for node. Every converted node
 * gets its own ScanStateManager, built by createScanStateManager. That manager's focus,
 * speaking-text, hidden-branch, focusable-text and scroll utilities return fixed answers and never
 * inspect their arguments. Its hierarchy reference keeps views and nodes in the maps of its own
 * HierarchyState. Nothing in this conversion adds views or nodes to those maps, so its lookups
 * only return results after callers have used addView or addNode.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AncestorProps
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeSpeakingText
import com.deque.axe.android.AxeView
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.containers.AxeActionsContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainerImpl
import com.deque.axe.android.containers.CalculatedProps
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.state.HierarchyState
import com.deque.axe.android.state.ScanStateManager
import com.deque.axe.android.utils.AccessibilityFocusUtil
import com.deque.axe.android.utils.AxeScrollUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.utils.FocusableTextUtil
import com.deque.axe.android.utils.HiddenBranchUtil
import com.deque.axe.android.utils.SpeakingTextUtil
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * Extension function to convert DTO to local AxeView model.
 * This creates a minimal AxeView implementation backed by stub utilities.
 */
fun AxeViewJSON.toLocalModel(): AxeView {
  // The AxeView is an anonymous object, so equality between two converted views is identity, which
  // getSiblings relies on when it filters out the view itself.
  return object : AxeView {
    /**
     * createScanStateManager is called once per node, so no two nodes share a HierarchyState.
     */
    override val scanState: ScanStateManager = createScanStateManager()
    override val axeViewId: String = this@toLocalModel.axeViewId
    /**
     * The JSON rectangle's edges are passed in the order left, right, top, bottom, and this must
     * match AxeRectImpl's constructor order.
     */
    override val boundsInScreen: AxeRect = AxeRectImpl(
      this@toLocalModel.boundsInScreen.left,
      this@toLocalModel.boundsInScreen.right,
      this@toLocalModel.boundsInScreen.top,
      this@toLocalModel.boundsInScreen.bottom
    )
    override val className: String? = this@toLocalModel.className
    override val contentDescription: String? = this@toLocalModel.contentDescription
    override val isAccessibilityFocusable: Boolean = this@toLocalModel.isAccessibilityFocusable
    override val isFocusable: Boolean = this@toLocalModel.isFocusable
    override val isClickable: Boolean = this@toLocalModel.isClickable
    override val isEnabled: Boolean = this@toLocalModel.isEnabled
    override val isImportantForAccessibility: Boolean = this@toLocalModel.isImportantForAccessibility
    /**
     * Conversion is eager and recursive, so the whole subtree is built when the root is created,
     * and call depth grows with tree depth.
     */
    override val children: List<AxeView> = this@toLocalModel.children.map { it.toLocalModel() }
    override val labeledById: String? = this@toLocalModel.labeledById
    override val packageName: String? = this@toLocalModel.packageName
    override val paneTitle: String? = this@toLocalModel.paneTitle
    override val text: String? = this@toLocalModel.text
    override val viewIdResourceName: String? = this@toLocalModel.viewIdResourceName
    override val hintText: String? = this@toLocalModel.hintText
    override val value: String? = this@toLocalModel.value
    override val overridesAccessibilityDelegate: Boolean = this@toLocalModel.overridesAccessibilityDelegate
    override val isVisibleToUser: Boolean = this@toLocalModel.isVisibleToUser
    override val textColor: AxeColor? = this@toLocalModel.textColor
    override val id: Int = this@toLocalModel.id
    override val isLongClickable: Boolean = this@toLocalModel.isLongClickable
    override val ignoreRules: Set<AxeRuleName> = this@toLocalModel.ignoreRules
    override val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen> = this@toLocalModel.mlKitIdentifiedTextAndBoundsInScreen
    /**
     * This is the only mutable property, so screenCanRotate can be reassigned after conversion
     * while everything else stays as copied.
     */
    override var screenCanRotate: Boolean? = this@toLocalModel.screenCanRotate
    override val calculatedProps: CalculatedProps = this@toLocalModel.calculatedProps
    override val screenTitle: String? = this@toLocalModel.screenTitle
    override val isRootView: Boolean = this@toLocalModel.isRootView
    override val scrollingDirection: AxeScrollDirectionContainer = this@toLocalModel.scrollingDirection
    override val actions: AxeActionsContainer = this@toLocalModel.actions
    override val role: AndroidElementRole = this@toLocalModel.role
    /**
     * Kotlin runs property initializers in declaration order, so this line must stay below
     * scrollingDirection and boundsInScreen; moved above them, it would read them before they are
     * set.
     */
    override val isOffScreen: Boolean = scrollingDirection.isOffScreen(boundsInScreen)
    override val speakingText: AxeSpeakingText? = this@toLocalModel.speakingText
    override val spokenById: String? = this@toLocalModel.spokenById
    override val textRecursive: String? = this@toLocalModel.textRecursive
    override val contentDescriptionRecursive: String? = this@toLocalModel.contentDescriptionRecursive
    override val isTextAccessible: Boolean? = this@toLocalModel.isTextAccessible
    override val isInTrimmedTree: Boolean = this@toLocalModel.isInTrimmedTree
    override val isInHiddenBranch: Boolean = this@toLocalModel.isInHiddenBranch
    override val ancestorProps: AncestorProps? = this@toLocalModel.ancestorProps

    /**
     * These three getters are computed on each access, so treeChildren returns the same list as
     * children and nodeId always equals axeViewId.
     */
    override val treeChildren: Iterable<AxeView> get() = children
    override val treeNode: AxeView get() = this
    override val nodeId: String get() = axeViewId
    /**
     * A null appIdentifier from the JSON is reported as an empty string instead of null.
     */
    override fun appIdentifier(): String = this@toLocalModel.appIdentifier ?: ""
  }
}

/**
 * Creates a stub ScanStateManager for the local model.
 */
private fun createScanStateManager(): ScanStateManager {
  return object : ScanStateManager {
    override val apiLevel: Int = -1

    override val mlDetectedWordsWithBounds: List<TextBoundsInScreen> = emptyList()

    override val accessibilityFocusUtil: AccessibilityFocusUtil = createAccessibilityFocusUtilStub()

    override val speakingTextUtil: SpeakingTextUtil = createSpeakingTextUtilStub()

    override val hiddenBranchUtil: HiddenBranchUtil = createHiddenBranchUtilStub()

    override val focusableTextUtil: FocusableTextUtil = createFocusableTextUtilStub()

    override val axeScrollUtil: AxeScrollUtil = createAxeScrollUtilStub()

    /**
     * Each manager builds its own hierarchy reference, so views added through one node's manager
     * are not visible from another node's.
     */
    override val hierarchyReference: AxeViewHierarchyReference = createHierarchyReference()
  }
}

private fun createHierarchyReference(): AxeViewHierarchyReference {
  return object : AxeViewHierarchyReference {
    override val hierarchyState: HierarchyState = HierarchyState()

    /**
     * Views are keyed by axeViewId, so adding a second view with the same id replaces the first.
     */
    override fun addView(axeView: AxeView) {
      hierarchyState.axeViewHierarchy[axeView.axeViewId] = axeView
    }

    /**
     * The supplied map is discarded, so node relationships only enter through addNode.
     */
    override fun setAxeNodeHierarchy(nodeMap: Map<String, AxeNodeInfo>) {}

    override fun getChildren(axeNodeInfo: AxeNodeInfo): List<AxeNodeInfo> = emptyList()

    /**
     * The parent is found only if a node was registered under its parentId through addNode;
     * otherwise the result is null.
     */
    override fun getParent(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? {
      return hierarchyState.axeNodeHierarchy[axeNodeInfo.parentId]
    }

    override fun getLabeledBy(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? = null

    override fun getLabelFor(axeNodeInfo: AxeNodeInfo) = null

    /**
     * A null node can be stored, and later lookups of that id then behave as if it were absent.
     */
    override fun addNode(id: String, node: AxeNodeInfo?) {
      hierarchyState.axeNodeHierarchy[id] = node
    }

    override fun getParentAxeView(axeView: AxeView): AxeView? {
      // The two maps are chained: the node map, keyed by the view's id, supplies parentId, which
      // then indexes the view map. For example, if node "b" has parentId "a" and a view "a" was
      // added, calling this for view "b" returns view "a".
      val parentId = hierarchyState.axeNodeHierarchy[axeView.axeViewId]?.parentId
      return parentId?.let { hierarchyState.axeViewHierarchy[it] }
    }

    override fun getSiblings(axeView: AxeView): List<AxeView> {
      // Siblings are the parent node's childIds that have a registered view, excluding the view
      // itself. For example, if the parent's childIds are [x, y, z] and only views x and z were
      // added, asking for x returns [z].
      val parent = hierarchyState.axeNodeHierarchy[axeView.axeViewId]?.let { getParent(it) }
      return parent?.childIds
        ?.mapNotNull { hierarchyState.axeViewHierarchy[it] }
        ?.filter { it != axeView }
        ?: emptyList()
    }

    /**
     * The filter builds a new map on each call, so the returned collection does not reflect views
     * added later.
     */
    override fun getAllVisibleToUserViews(): Collection<AxeView> {
      return hierarchyState.axeViewHierarchy
        .filter { it.value.isVisibleToUser }
        .values
    }
  }
}

/**
 * Every answer is false, whatever node is passed in.
 */
private fun createAccessibilityFocusUtilStub(): AccessibilityFocusUtil {
  return object : AccessibilityFocusUtil {
    override fun isAccessibilityFocusable(axeNodeInfo: AxeNodeInfo): Boolean = false
    override fun isFocusableOrClickable(axeNodeInfo: AxeNodeInfo): Boolean = false
    override fun isActionableForAccessibility(axeNodeInfo: AxeNodeInfo): Boolean = false
  }
}

/**
 * Both lookups always return null.
 */
private fun createSpeakingTextUtilStub(): SpeakingTextUtil {
  return object : SpeakingTextUtil {
    override fun speakingText(axeNodeInfo: AxeNodeInfo): AxeSpeakingText? = null
    override fun getSpeakingAncestor(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? = null
  }
}

/**
 * Building a trimmed branch does nothing, and no view is ever reported as hidden.
 */
private fun createHiddenBranchUtilStub(): HiddenBranchUtil {
  return object : HiddenBranchUtil {
    override fun buildTrimmedBranch(axeView: AxeView) {}
    override fun isNodeInHiddenBranch(axeView: AxeView): Boolean = false
  }
}

/**
 * Text is always reported as not accessible, whatever ancestor text is supplied.
 */
private fun createFocusableTextUtilStub(): FocusableTextUtil {
  return object : FocusableTextUtil {
    override fun isTextAccessible(
      axeNodeInfo: AxeNodeInfo,
      ancestorAnnouncedText: String?
    ): Boolean = false
  }
}

private fun createAxeScrollUtilStub(): AxeScrollUtil {
  return object : AxeScrollUtil {
    /**
     * The arguments are ignored, and each call returns a new default container.
     */
    override fun createScrollContainer(
      axeNodeInfo: AxeNodeInfo,
      parentScroll: AxeScrollDirectionContainer,
      boundsInScreen: AxeRect
    ): AxeScrollDirectionContainerImpl = AxeScrollDirectionContainerImpl()
  }
}
