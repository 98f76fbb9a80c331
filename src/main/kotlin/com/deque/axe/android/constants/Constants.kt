/*
 * Turns the int type of an AccessibilityEvent into the name of its platform constant through a
 * fixed lookup table. Types missing from the table give null rather than a fallback string.
 */
package com.deque.axe.android.constants

import android.view.accessibility.AccessibilityEvent

/**
 * As an object it has one shared instance. JvmStatic on the method lets Java call
 * Constants.getEventTypeName without going through INSTANCE.
 */
object Constants {
    /**
     * The map is built once, on first use of Constants, and is never changed after that. Lookup is
     * by exact key, so only a single type value matches. An int with several type bits set finds
     * no entry, and TYPE_VIEW_CLICKED or TYPE_VIEW_FOCUSED combined gives null. Each name string
     * repeats its constant's field name, so the output reads the same as the Java field.
     */
    private val eventTypeNames = mapOf(
        AccessibilityEvent.TYPE_VIEW_CLICKED to "TYPE_VIEW_CLICKED",
        AccessibilityEvent.TYPE_VIEW_LONG_CLICKED to "TYPE_VIEW_LONG_CLICKED",
        AccessibilityEvent.TYPE_VIEW_SELECTED to "TYPE_VIEW_SELECTED",
        AccessibilityEvent.TYPE_VIEW_FOCUSED to "TYPE_VIEW_FOCUSED",
        AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED to "TYPE_VIEW_TEXT_CHANGED",
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED to "TYPE_WINDOW_STATE_CHANGED",
        AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED to "TYPE_NOTIFICATION_STATE_CHANGED",
        AccessibilityEvent.TYPE_VIEW_HOVER_ENTER to "TYPE_VIEW_HOVER_ENTER",
        AccessibilityEvent.TYPE_VIEW_HOVER_EXIT to "TYPE_VIEW_HOVER_EXIT",
        AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START to "TYPE_TOUCH_EXPLORATION_GESTURE_START",
        AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END to "TYPE_TOUCH_EXPLORATION_GESTURE_END",
        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED to "TYPE_WINDOW_CONTENT_CHANGED",
        AccessibilityEvent.TYPE_VIEW_SCROLLED to "TYPE_VIEW_SCROLLED",
        AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED to "TYPE_VIEW_TEXT_SELECTION_CHANGED",
        AccessibilityEvent.TYPE_ANNOUNCEMENT to "TYPE_ANNOUNCEMENT",
        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED to "TYPE_VIEW_ACCESSIBILITY_FOCUSED",
        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED to "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED",
        AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY to "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY",
        AccessibilityEvent.TYPE_GESTURE_DETECTION_START to "TYPE_GESTURE_DETECTION_START",
        AccessibilityEvent.TYPE_GESTURE_DETECTION_END to "TYPE_GESTURE_DETECTION_END",
        AccessibilityEvent.TYPE_TOUCH_INTERACTION_START to "TYPE_TOUCH_INTERACTION_START",
        AccessibilityEvent.TYPE_TOUCH_INTERACTION_END to "TYPE_TOUCH_INTERACTION_END",
        AccessibilityEvent.TYPE_WINDOWS_CHANGED to "TYPE_WINDOWS_CHANGED",
        AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED to "TYPE_VIEW_CONTEXT_CLICKED",
        AccessibilityEvent.TYPE_ASSIST_READING_CONTEXT to "TYPE_ASSIST_READING_CONTEXT",
    )

    /**
     * The name of an AccessibilityEvent type, or null for an unknown type.
     */
    @JvmStatic
    fun getEventTypeName(eventType: Int): String? = eventTypeNames[eventType]
}
