/*
 * Mirrors AxeDevice field for field so Moshi can write and read it; the constructor and
 * toLocalModel copy in opposite directions.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeDevice

/**
 * apiLevel falls back to -1 when no value is given.
 */
internal data class AxeDeviceJSON(
        val dpi: Float,
        val name: String?,
        val os: String?,
        val osVersion: String?,
        val screenHeight: Int,
        val screenWidth: Int,
        val apiLevel: Int = -1
) {
    constructor(axeDevice: AxeDevice) : this(
            axeDevice.dpi,
            axeDevice.name,
            axeDevice.os,
            axeDevice.osVersion,
            axeDevice.screenHeight,
            axeDevice.screenWidth,
            axeDevice.apiLevel
    )

    fun toLocalModel() = AxeDevice(dpi, name, os, osVersion, screenHeight, screenWidth, apiLevel)
}
