/*
 * Rule categories, each with its display text.
 */
package com.deque.axe.android.constants

enum class AxeCategory(@get:JvmName("text") val text: String) {
    NAME_ROLE_VALUE("Name Role Value"),
    KEYBOARD("Keyboard"),
    COLOR("Color"),
    TEXT_ALTERNATIVES("Text Alternatives"),
    STRUCTURE("Structure"),
    NAVIGATION("Navigation");

    /**
     * JvmName renames the property getter, so this explicit getText does not clash with it.
     */
    fun getText(): String = text
}
