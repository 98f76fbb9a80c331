/*
 * Names a fixed set of calculated properties, pairing each enum constant with the camel-case
 * string key held in prop.
 */
package com.deque.axe.android

internal enum class CalculatedPropsEnum(val prop: String) {
    NAME("name"),
    ROLE("role"),
    VALUE("value"),
    STATE("state"),
    IS_VISIBLE_TO_USER("isVisibleToUser"),
    IS_COMPOUND_COMPOSABLE("isCompoundComposable"),
    CONTAINS_INVISIBLE_CHILD_WITH_TEXT("containsInvisibleChildWithText"),
    CONTAINS_CHILD_WITH_IMAGE("containsChildWithImage"),
    IS_TOGGLEABLE("isToggleable"),
    UNMERGED_SEMANTICS_NODE_TEXT("unMergedSemanticsNodeText"),
    /**
     * The key drops the word List, so it cannot be derived from the constant name.
     */
    MERGED_SEMANTICS_NODE_TEXT_ANNOTATED_STRING_LIST_SIZE("mergedSemanticsNodeTextAnnotatedStringSize"),
    COMPOSE_SLIDER_IS_CLICKABLE("isSliderClickable"),
    IS_SLIDER_VIEW_TYPE("isSliderViewType"),
    HAS_INVISIBLE_TO_USER_PROP("hasInvisibleToUserProp");
}
