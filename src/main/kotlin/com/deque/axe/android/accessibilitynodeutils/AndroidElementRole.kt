package com.deque.axe.android.accessibilitynodeutils

/**
 * The role of a captured node, with the word a screen reader adds for it; roles that are not
 * announced have none.
 */
enum class AndroidElementRole(val roleAnnouncement: String?) {
    NONE(null),
    AXE_TEXT_ONLY_ELEMENT(null),
    BUTTON("Button"),
    BUTTON_WRAPPER("Button"),
    CHECK_BOX("Checkbox"),
    CHECKED_TEXT_VIEW(null),
    EDIT_TEXT("Edit box"),
    GRID("Grid"),
    HORIZONTAL_SCROLL_VIEW(null),
    IMAGE("Image"),
    IMAGE_BUTTON("Button"),
    LIST("List"),
    PAGER("Pager"),
    PROGRESS_BAR("Progress bar"),
    RADIO_BUTTON("Radio button"),
    SCROLL_VIEW(null),
    SEEK_CONTROL("Slider"),
    STAGGERED_GRID("Grid"),
    SWITCH("Switch"),
    TAB_BAR("Tab bar"),
    TOGGLE_BUTTON("Toggle button"),
    VIEW_GROUP(null),
    WEB_VIEW("Web view"),
}
