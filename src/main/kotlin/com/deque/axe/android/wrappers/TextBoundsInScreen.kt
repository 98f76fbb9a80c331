package com.deque.axe.android.wrappers

/**
 * A piece of text found on the screenshot and where it was found.
 */
data class TextBoundsInScreen(val axeRect: AxeRect, val text: String)
