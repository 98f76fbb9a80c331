/*
 * Holds optional device, OS and time details for an event, each defaulting to null.
 */
package com.deque.networking.analytics

data class AmplitudeEventInfoProps(
    val os_name: String? = null,
    val os_version: String? = null,
    val device_brand: String? = null,
    val device_manufacturer: String? = null,
    val device_model: String? = null,
    val time: Long? = null
)
