/*
 * Standard names a rule reports: WCAG levels and best practice.
 */
package com.deque.axe.android.constants

enum class AxeWcagStandard(@get:JvmName("text") val text: String) {
    WCAG_2A("WCAG 2.0 A"),
    WCAG_2AA("WCAG 2.0 AA"),
    WCAG_21A("WCAG 2.1 A"),
    WCAG_21AA("WCAG 2.1 AA"),
    WCAG_21AAA("WCAG 2.1 AAA"),
    WCAG_22AA("WCAG 2.2 AA"),
    BEST_PRACTICE("Best Practice");

    /**
     * Paired with the text() getter renamed by JvmName.
     */
    fun getText(): String = text
}
