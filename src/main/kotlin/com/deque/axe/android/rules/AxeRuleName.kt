/*
 * Lists the built-in rules, each tied to the simple name of its rule class. No entry here passes
 * isExperimental, so every one takes the default of false.
 */
package com.deque.axe.android.rules

/**
 * The built-in rules. className is the simple name of the rule's class.
 */
enum class AxeRuleName(val className: String, val isExperimental: Boolean = false) {
    ACTIVE_VIEW_NAME("ActiveViewName"),
    CHECK_BOX_NAME("CheckBoxName"),
    COLOR_CONTRAST("ColorContrast"),
    EDIT_TEXT_NAME("EditTextName"),
    EDIT_TEXT_VALUE("EditTextValue"),
    FOCUSABLE_TEXT("FocusableText"),
    IMAGE_VIEW_NAME("ImageViewName"),
    INACCESSIBLE_ACTION("InaccessibleAction"),
    LABEL_IN_NAME("LabelInName"),
    LABEL_AT_FRONT("LabelAtFront"),
    NESTED_ACTIVE_CONTROL("NestedActiveControl"),
    NESTED_ELEMENT_NAME("NestedElementName"),
    NESTED_FOCUSABLE_ELEMENT("NestedFocusableElement"),
    SWITCH_NAME("SwitchName"),
    /**
     * The class name differs from the constant's name, so code matching on className must look for
     * TouchSizeWcag.
     */
    TOUCH_TARGET_SIZE("TouchSizeWcag"),
    TOUCH_TARGET_SPACING("TouchTargetSpacing"),
    SCREEN_ORIENTATION("ScreenOrientation"),
    SCREEN_TITLE("ScreenTitle"),
}
