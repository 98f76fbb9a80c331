package com.deque.axe.android.constants

/**
 * Left and up share -1, right and down share 1; only the axis tells them apart.
 */
internal val ANDROID_SCROLLS_LEFT = -1
internal val ANDROID_SCROLLS_RIGHT = 1
internal val ANDROID_SCROLLS_UP = -1
internal val ANDROID_SCROLLS_DOWN = 1
