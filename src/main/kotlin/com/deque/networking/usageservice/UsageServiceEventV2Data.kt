/*
 * Holds one usage event record that is sent as the body of the v2 event request; the product
 * fields and the version default to constants, so callers usually supply only the event details
 * and user context.
 */
package com.deque.networking.usageservice

import com.deque.axe.android.constants.Config

/**
 * userId is nullable but has no default, so every caller must pass it, even as null; all other
 * nullable fields default to null.
 */
data class UsageServiceEventV2Data(
    val event: String,
    val dateTime: Long,
    val distinctId: String,
    val version: String = UsageService.EVENT_V2,
    val productName: String = UsageService.AXE_DEVTOOLS_MOBILE,
    val productComponent: String = UsageService.ANDROID,
    val productComponentVersion: String = Config.AXE_VERSION,
    val userId: String?,
    val keycloakId: String? = null,
    val organization: String? = null,
    val department: String? = null,
    val application: String? = null,
    val devInstance: Boolean? = null,
    val sessionId: String? = null,
    val userStatus: String? = null,
    val userJobRole: String? = null,
    val loggedIn: Boolean? = null,
    val applicationProperties: Map<String, Any>? = null,
)
