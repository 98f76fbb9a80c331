/*
 * Lists the three kinds of UI tree a scan can walk, each with a fixed string label.
 */
package com.deque.axe.android.config

enum class HierarchyType(val hierarchyType: String) {
    VIEW_HIERARCHY("ViewHierarchy"),
    ACCESSIBILITY_NODE_INFO_HIERARCHY("AccessibilityNodeInfoHierarchy"),
    COMPOSE_SEMANTICS_HIERARCHY("ComposeSemanticsHierarchy")
}
