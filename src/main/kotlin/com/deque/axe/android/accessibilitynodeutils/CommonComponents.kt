/*
 * Sorts AndroidElementRole values into categories with extension predicates that compare the
 * receiver against fixed role sets. Some predicates also weigh node facts such as clickability,
 * class name or parent role.
 */
package com.deque.axe.android.accessibilitynodeutils

internal fun AndroidElementRole.isSwitchOrCheckbox(): Boolean =
    this == AndroidElementRole.SWITCH ||
            this == AndroidElementRole.CHECK_BOX

internal fun AndroidElementRole.isImageView(): Boolean =
    this == AndroidElementRole.IMAGE || this == AndroidElementRole.IMAGE_BUTTON

internal fun AndroidElementRole.isTextInputWidget(): Boolean =
    this == AndroidElementRole.EDIT_TEXT

internal fun AndroidElementRole.isScrollView(): Boolean =
    this == AndroidElementRole.SCROLL_VIEW ||
            this == AndroidElementRole.HORIZONTAL_SCROLL_VIEW ||
            this == AndroidElementRole.GRID ||
            this == AndroidElementRole.LIST ||
            this == AndroidElementRole.STAGGERED_GRID

/**
 * Check boxes and button wrappers qualify whatever isClickable is, while buttons, view groups,
 * text-only elements and tab bars qualify only when clickable. Example: BUTTON with isClickable
 * false gives false.
 */
internal fun AndroidElementRole.labeledView(isClickable: Boolean): Boolean =
    !isImageView() &&
            (this == AndroidElementRole.CHECK_BOX ||
                    this == AndroidElementRole.BUTTON_WRAPPER ||
                    (this == AndroidElementRole.BUTTON && isClickable) ||
                    (this == AndroidElementRole.VIEW_GROUP && isClickable) ||
                    (this == AndroidElementRole.AXE_TEXT_ONLY_ELEMENT && isClickable) ||
                    (this == AndroidElementRole.TAB_BAR && isClickable))

/**
 * True only for NONE with a class name containing "TextView" (case-sensitive); a null class name
 * gives false.
 */
internal fun AndroidElementRole.isComposeContentDescription(className: String?): Boolean =
    this == AndroidElementRole.NONE && className != null && className.contains("TextView")

internal fun AndroidElementRole.isProgressBar(): Boolean =
    this == AndroidElementRole.SEEK_CONTROL || this == AndroidElementRole.PROGRESS_BAR

/**
 * A seek control qualifies if clickable, or if it has a seek action and a known parent role that
 * is not a progress bar or seek control. A null parentRole makes the comparison null, so that
 * branch fails.
 */
internal fun AndroidElementRole.isUserInteractableSeekControl(
    isClickable: Boolean,
    hasSeekAction: Boolean,
    parentRole: AndroidElementRole?,
): Boolean =
    this == AndroidElementRole.SEEK_CONTROL &&
            (isClickable || (hasSeekAction && parentRole?.isProgressBar() == false))

internal fun AndroidElementRole.isViewGroup(): Boolean =
    this == AndroidElementRole.NONE || this == AndroidElementRole.VIEW_GROUP

internal fun AndroidElementRole.isWebView(): Boolean =
    this == AndroidElementRole.WEB_VIEW
