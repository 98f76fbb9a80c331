/*
 * Keeps a colour as one packed ARGB int and derives the channels, WCAG luminance and contrast from
 * it. Two instances are equal when their packed ints match, and that int is also the hash.
 */
package com.deque.axe.android.colorcontrast

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class AxeColorImpl(@JvmField val argb: Int) : AxeColor {

    /**
     * Reads #RRGGBB or #AARRGGBB.
     */
    constructor(hex: String) : this(parseHex(hex))

    override val alpha: Int get() = (argb ushr 24) and 0xFF
    override val red: Int get() = (argb shr 16) and 0xFF
    override val green: Int get() = (argb shr 8) and 0xFF
    override val blue: Int get() = argb and 0xFF

    override fun luminance(): Double =
        0.2126 * linear(red) + 0.7152 * linear(green) + 0.0722 * linear(blue)

    override fun contrast(other: AxeColor): Double {
        val l1 = luminance()
        val l2 = other.luminance()
        // For example, white (luminance 1) against black (0) gives 1.05 / 0.05 = 21, and two equal
        // colours give 1.
        return (max(l1, l2) + 0.05) / (min(l1, l2) + 0.05)
    }

    /**
     * Alpha is not compared; each colour channel may differ by up to 10.
     */
    override fun isAlmostVisiblySameColor(other: AxeColor): Boolean =
        abs(red - other.red) <= SAME_COLOR_TOLERANCE &&
            abs(green - other.green) <= SAME_COLOR_TOLERANCE &&
            abs(blue - other.blue) <= SAME_COLOR_TOLERANCE

    override fun toHex(): String = String.format("#%08X", argb)

    override fun equals(other: Any?): Boolean = other is AxeColorImpl && other.argb == argb

    override fun hashCode(): Int = argb

    override fun toString(): String = toHex()

    companion object {
        private const val SAME_COLOR_TOLERANCE = 10

        @JvmField
        val WHITE = AxeColorImpl(0xFFFFFFFF.toInt())

        private fun linear(channel: Int): Double {
            val c = channel / 255.0
            // Channel 0 maps to 0 and channel 255 maps to exactly 1, so luminance stays between 0
            // and 1.
            return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
        }

        private fun parseHex(hex: String): Int {
            val digits = hex.removePrefix("#")
            val value = digits.toLong(16).toInt()
            // Parsing as Long lets eight digits above the Int range parse before toInt. Six digits
            // or fewer get alpha FF, so "#FF0000" becomes 0xFFFF0000; eight digits keep their own
            // alpha.
            return if (digits.length <= 6) value or (0xFF shl 24) else value
        }
    }
}
