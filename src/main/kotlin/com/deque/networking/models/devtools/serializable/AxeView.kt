/*
 * Holds a snapshot of one view's accessibility-relevant state: bounds, flags, text values, colour,
 * orientation and computed properties. Views form a tree through children, and labeledBy can point
 * at another snapshot. The JVM-field annotations expose most properties to Java as plain fields.
 */
package com.deque.networking.models.devtools.serializable

import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * As a data class, equals and hashCode cover every constructor property, so they recurse through
 * children and labeledBy and compare whole subtrees. Because children is a var, changing it after
 * the view is placed in a hashed set changes its hash.
 */
data class AxeView (
        @JvmField
        val boundsInScreen: AxeRect,

        @JvmField
        val className: String?,

        @JvmField
        val contentDescription: String?,

        @JvmField
        val isAccessibilityFocusable: Boolean,

        @JvmField
        val isFocusable: Boolean,

        @JvmField
        val isClickable: Boolean,

        @JvmField
        val isEnabled: Boolean,

        @JvmField
        val isImportantForAccessibility: Boolean,

        @JvmField
        var children: List<AxeView>,

        @JvmField
        val labeledBy: AxeView?,

        @JvmField
        @Transient
        val packageName: String? = "", // Will not be sent over the network.

        @JvmField
        @Transient
        val paneTitle: String? = "", // Will not be sent over the network.

        @JvmField
        val text: String?,

        @JvmField
        val viewIdResourceName: String?,

        @JvmField
        val hintText: String?,

        @JvmField
        val value: String?,

        @JvmField
        val overridesAccessibilityDelegate: Boolean,

        @JvmField
        val isVisibleToUser: Boolean,

        @JvmField
        val textColor: String?,

        @JvmField
        val id: Int,

        @JvmField
        val isComposeView: Boolean = false,

        @JvmField
        val ignoreRules: Set<String> = setOf(),

        @JvmField
        val mlKitIdentifiedTextAndBoundsInScreen: List<TextBoundsInScreen>?,

        val axeViewId: String,

        @JvmField
        val screenOrientation: Int?,

        @JvmField
        val calculatedProps: Map<String, Any>
)
