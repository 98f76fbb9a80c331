package com.deque.axe.android.accessibilitynodeutils

/**
 * The accessibility actions a captured node offers. A labelled action of any other kind is
 * captured as CUSTOM_ACTION.
 */
enum class AxeAction {
    ACCESSIBILITY_FOCUSABLE,
    CLICK,
    LONG_CLICK,
    SCROLL_FORWARD,
    SCROLL_BACKWARD,
    SCROLL_RIGHT,
    SCROLL_LEFT,
    SCROLL_UP,
    SCROLL_DOWN,
    SET_PROGRESS,
    ACTION_FOCUS,
    CUSTOM_ACTION,
    EXPAND,
    COLLAPSE,
}
