/*
 * Holds a foreground and a background colour, and equates, hashes and orders pairs by their
 * contrast ratio alone, so two pairs with different colours but the same ratio are equal and share
 * a hash code. For isSimilarTo, each pair picks one side through contrast against white and takes
 * the other as the second side, which lets pairs match whichever colour is the foreground.
 */
package com.deque.axe.android.colorcontrast

class ColorPair (@JvmField val foreground: AxeColor, @JvmField val background: AxeColor) : Comparable<ColorPair> {

    fun contrastRatio(): Double {
        return foreground.contrast(background)
    }

    /**
     * Picks whichever colour has the lower contrast against white; on a tie, background is
     * returned.
     */
    private fun darkerColor () : AxeColor {
        return if (foreground.contrast(AxeColorImpl.WHITE) < background.contrast(AxeColorImpl.WHITE)) {
            foreground
        }
        else
            background
    }

    private fun lighterColor () : AxeColor {
        // Reference identity, so this always returns the side that darkerColor did not return.
        return if (foreground === darkerColor()) {
            background
        }
        else
            foreground
    }

    fun isSimilarTo(other: ColorPair): Boolean {
        // Compares the two pairs side against side, so the pair (A, B) is similar to (B, A).
        return darkerColor().isAlmostVisiblySameColor(other.darkerColor()) && lighterColor().isAlmostVisiblySameColor(other.lighterColor())
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        if (other is ColorPair) {
            // Equality is equal contrast ratio, which keeps equals consistent with hashCode and
            // compareTo.
            return compareContrast(other) == 0
        }
        return false
    }

    override fun toString(): String {
        return "${foreground.toHex()} -> ${background.toHex()}"
    }

    /**
     * Reversed order puts higher contrast first: this at 4.5 against other at 7.0 gives 1, so this
     * sorts after.
     */
    fun compareContrast(other: ColorPair): Int {
        return other.contrastRatio().compareTo(this.contrastRatio())
    }

    override fun hashCode(): Int {
        return contrastRatio().hashCode()
    }

    override fun compareTo(other: ColorPair): Int {
        return compareContrast(other)
    }

}
