/*
 * WCAG success criterion numbers, as dotted text, that rules cite.
 */
package com.deque.axe.android.constants

enum class AxeSuccessCriteria(@get:JvmName("text") val text: String) {
    WCAG_111("1.1.1"),
    WCAG_131("1.3.1"),
    WCAG_134("1.3.4"),
    WCAG_143("1.4.3"),
    WCAG_211("2.1.1"),
    WCAG_242("2.4.2"),
    WCAG_243("2.4.3"),
    WCAG_253("2.5.3"),
    WCAG_255("2.5.5"),
    WCAG_258("2.5.8"),
    WCAG_412("4.1.2");

    /**
     * Java gets both text() and getText(); JvmName prevents a clash.
     */
    fun getText(): String = text
}
