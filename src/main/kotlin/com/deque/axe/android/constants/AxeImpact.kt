package com.deque.axe.android.constants

/**
 * How much an issue hurts users, from 1 (minor) to 4 (critical).
 */
enum class AxeImpact(@get:JvmName("value") val value: Int) {
    MINOR(1),
    MODERATE(2),
    SERIOUS(3),
    CRITICAL(4);

    fun getValue(): Int = value
}
