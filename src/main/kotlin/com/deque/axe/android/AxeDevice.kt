package com.deque.axe.android

/**
 * The device a screen was captured on. apiLevel is -1 when it is unknown.
 */
data class AxeDevice(
    @JvmField val dpi: Float,
    @JvmField val name: String?,
    @JvmField val os: String?,
    @JvmField val osVersion: String?,
    @JvmField val screenHeight: Int,
    @JvmField val screenWidth: Int,
    @JvmField val apiLevel: Int = -1,
)
