package com.deque.axe.android.utils

import com.deque.axe.android.AncestorProps

object AncestorPropsUtils {
    /**
     * The props a view hands its children: itself as their parent, its announced text when it is
     * focusable (otherwise what it was handed), and whether any ancestor so far is focusable,
     * interactive or a web view.
     */
    @JvmStatic
    fun updateAncestorProps(
        ancestorProps: AncestorProps?,
        isAccessibilityFocusable: Boolean,
        announcedText: String?,
        isInteractive: Boolean,
        axeViewId: String,
        isWebView: Boolean,
    ): AncestorProps = AncestorProps(
        parentAxeViewId = axeViewId,
        closestFocusableAncestorAnnouncedText =
            if (isAccessibilityFocusable) announcedText
            else ancestorProps?.closestFocusableAncestorAnnouncedText,
        hasAccessibilityFocusableAncestor =
            isAccessibilityFocusable || ancestorProps?.hasAccessibilityFocusableAncestor == true,
        hasInteractiveAncestor = isInteractive || ancestorProps?.hasInteractiveAncestor == true,
        isInWebView = isWebView || ancestorProps?.isInWebView == true,
    )
}
