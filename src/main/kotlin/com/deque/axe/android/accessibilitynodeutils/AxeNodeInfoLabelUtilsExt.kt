package com.deque.axe.android.accessibilitynodeutils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.utils.AxeViewHierarchyReference

@Suppress("LoopWithTooManyJumpStatements")
internal fun AxeNodeInfo.labeledByBasedOnRole(
    role: AndroidElementRole,
    hierarchyReference: AxeViewHierarchyReference
): String? {
    // An explicit labeledBy id wins over any label inferred from the hierarchy.
    if (this.labeledById != null) {
        return labeledById
    }

    if (role.isTextInputWidget()) {
        // For text inputs, the first direct child whose subtree has text or a content description
        // supplies the label id.
        hierarchyReference.getChildren(this).forEach {
            if (it.containsTextOrContentDescriptionInFamilyTree(hierarchyReference)) {
                return it.id
            }
        }
    }

    if (role.isSwitchOrCheckbox()) {
        // For a switch or checkbox, the label can only come from a sibling through the parent. If
        // there is none, the result is null.
        val node = this.checkLabelThroughParent(hierarchyReference) ?: return null
        return node.id
    }

    return null
}

/** Returns true if the node or any of its descending family members is a view containing text */
internal fun AxeNodeInfo.hasChildWhichContainsTextInFamilyTree(
    hierarchyReference: AxeViewHierarchyReference
): Boolean {
    if (this.hasText()) {
        return true
    }
    hierarchyReference.getChildren(this).forEach {
        if (it.hasChildWhichContainsTextInFamilyTree(hierarchyReference)) {
            return true
        }
    }
    return false
}

internal fun AxeNodeInfo.containsInvisibleChildWithText(
    hierarchyReference: AxeViewHierarchyReference
): Boolean {
    // Only direct children are checked, and children with null or empty text are skipped. The
    // result is true at the first child that has text but is not visible to the user.
    hierarchyReference.getChildren(this).forEach {
        val text = it.text
        if (text.isNullOrEmpty()) {
            return@forEach
        }
        /*
        TODO
        Figure out how we want to determine if a view is visible to the user. Do we want to to use
         isVisibleToUser, which is only true if it is showing and has percentage visibility
        or do we want to use is "showing" aka "$visibility == View.VISIBLE"
        */
        if (!it.isVisibleToUser) {
            return true
        }
    }
    return false
}

/**
 * Returns a sibling node with text when the parent is a clickable android.view.View
 * with more than one child
 */
internal fun AxeNodeInfo.checkLabelThroughParent(
    hierarchyReference: AxeViewHierarchyReference
): AxeNodeInfo? {
    val parent = hierarchyReference.getParent(this) ?: return null
    // if it only has one child it's either this node or the other node we are testing with
    val hasOneChildAndIsNotClickable = parent.childCount == 1 ||
        !parent.isClickable ||
        parent.className != "android.view.View"
    if (hasOneChildAndIsNotClickable) {
        return null
    }
    hierarchyReference.getChildren(parent).forEach {
        val text = it.text
        // the node containing the label has a text and is not the same node as our initial node
        if (!text.isNullOrEmpty() && it !== this) {
            return it
        }
    }
    return null
}

/** Returns true if the node or any of its descending family members have text or content description */
fun AxeNodeInfo.containsTextOrContentDescriptionInFamilyTree(
    hierarchyReference: AxeViewHierarchyReference
): Boolean {
    if (this.hasTextOrContentDescription()) {
        return true
    }
    hierarchyReference.getChildren(this).forEach {
        if (it.containsTextOrContentDescriptionInFamilyTree(hierarchyReference)) {
            return true
        }
    }
    return false
}

fun AxeNodeInfo.hasText(): Boolean {
    return !this.text.isNullOrEmpty()
}

fun AxeNodeInfo.hasContentDescription(): Boolean {
    return !this.contentDescription.isNullOrEmpty()
}

fun AxeNodeInfo.hasTextOrContentDescription(): Boolean {
    return this.hasText() || this.hasContentDescription()
}
