package com.deque.axe.android.colorcontrast

/**
 * An sRGB colour with alpha, channels 0 to 255.
 */
interface AxeColor {
    val alpha: Int
    val red: Int
    val green: Int
    val blue: Int

    /**
     * WCAG relative luminance, from 0 (black) to 1 (white).
     */
    fun luminance(): Double

    /**
     * WCAG contrast ratio with the other colour, from 1 to 21.
     */
    fun contrast(other: AxeColor): Double

    fun isAlmostVisiblySameColor(other: AxeColor): Boolean

    /**
     * #AARRGGBB.
     */
    fun toHex(): String
}
