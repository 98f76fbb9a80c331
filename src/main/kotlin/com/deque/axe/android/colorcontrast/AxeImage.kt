package com.deque.axe.android.colorcontrast

/**
 * A screenshot whose pixels can be read.
 */
abstract class AxeImage {
    abstract fun pixel(x: Int, y: Int): AxeColor
}
