/*
 * Describes one analytics event as an immutable data class; only user_id, event_type and
 * session_id must be supplied.
 */
package com.deque.networking.analytics

import com.deque.axe.android.constants.Config

/**
 * Omitted optional fields stay null, while app_version and platform fall back to constants.
 */
data class AmplitudeEvent(
    val user_id: String,
    val event_type: String,
    val session_id: Long,
    val app_version: String = Config.AXE_VERSION,
    val platform: String = AmplitudeEventConstant.PLATFORM_ANDROID,
    val os_name: String? = null,
    val os_version: String? = null,
    val device_brand: String? = null,
    val device_manufacturer: String? = null,
    val device_model: String? = null,
    val time: Long? = null,
    val event_properties: AmplitudeEventProps? = null
)
