/*
 * Device screen size, density and OS details, with only the text fields nullable.
 */
package com.deque.networking.models.devtools.serializable

data class AxeDevice(
    val dpi: Float,
    val name: String?,
    val os: String?,
    val osVersion: String?,
    val screenHeight: Int,
    val screenWidth: Int
)
