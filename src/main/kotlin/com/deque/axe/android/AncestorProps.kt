package com.deque.axe.android

/**
 * What a view's ancestors pass down to it.
 */
data class AncestorProps(
    val parentAxeViewId: String? = null,
    val closestFocusableAncestorAnnouncedText: String? = null,
    val hasAccessibilityFocusableAncestor: Boolean = false,
    val hasInteractiveAncestor: Boolean = false,
    val isInWebView: Boolean = false,
)
