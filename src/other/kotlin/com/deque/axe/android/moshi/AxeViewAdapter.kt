/*
 * Converts a parsed view record into an AxeView by feeding each field to an anonymous
 * AxeView.Builder and then calling build. Nested records for the labelling view and for the
 * children go through this same function, so the whole tree is rebuilt recursively.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeView
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.TextBoundsInScreen

internal fun AxeViewJSON.toLocalModel(): AxeView {
    // The record is captured under its own name so the builder's methods, where this is the
    // anonymous object, can still reach it.
    val axeViewJSON = this
    // Every override reads straight from the captured record, and build() turns the finished
    // builder into the returned AxeView.
    return object : AxeView.Builder {
        override fun boundsInScreen(): AxeRect {
            return with(axeViewJSON.boundsInScreen) {
                // The bounds fields are passed in AxeRect's left, right, top, bottom argument
                // order.
                AxeRect(left, right, top, bottom)
            }
        }

        override fun className(): String? = axeViewJSON.className
        override fun contentDescription(): String? = axeViewJSON.contentDescription
        override fun isAccessibilityFocusable(): Boolean = axeViewJSON.isAccessibilityFocusable
        override fun isClickable(): Boolean = axeViewJSON.isClickable
        override fun isEnabled(): Boolean = axeViewJSON.isEnabled
        override fun isImportantForAccessibility(): Boolean = axeViewJSON.isImportantForAccessibility
        override fun labeledBy(): AxeView? {
            // A null labeledBy yields null; otherwise the labelling record is converted by this
            // same function.
            return axeViewJSON.labeledBy?.toLocalModel()
        }

        override fun packageName(): String? = axeViewJSON.packageName
        override fun paneTitle(): String? = axeViewJSON.paneTitle
        override fun text(): String? = axeViewJSON.text
        override fun viewIdResourceName(): String? = axeViewJSON.viewIdResourceName
        override fun hintText(): String? = axeViewJSON.hintText
        override fun value(): String? = axeViewJSON.value
        override fun children(): List<AxeView> {
            // Each child is converted recursively with its order kept, and an empty list yields an
            // empty list.
            return axeViewJSON.children.map { it.toLocalModel() }
        }

        override fun overridesAccessibilityDelegate() = axeViewJSON.overridesAccessibilityDelegate
        override fun isVisibleToUser(): Boolean = axeViewJSON.isVisibleToUser
        override fun visibility() = axeViewJSON.visibility
        override fun measuredHeight(): Int = axeViewJSON.measuredHeight
        override fun measuredWidth(): Int = axeViewJSON.measuredWidth
        override fun textColor(): AxeColor? = axeViewJSON.textColor
        override fun isComposeView(): Boolean = axeViewJSON.isComposeView
        override fun ignoreRules(): Set<String> = axeViewJSON.ignoreRules
        override fun mlKitIdentifiedTextAndBoundsInScreen(): List<TextBoundsInScreen> = axeViewJSON.mlKitIdentifiedTextAndBoundsInScreen
    }.build()
}
