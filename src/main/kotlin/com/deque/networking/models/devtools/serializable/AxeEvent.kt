/*
 * One event record; eventType and axeView are marked transient, and eventTypeName is derived from
 * eventType.
 */
package com.deque.networking.models.devtools.serializable

import com.deque.axe.android.constants.Constants

/**
 * eventTypeName falls back to an empty string when the Constants lookup returns null.
 */
data class AxeEvent(
    @Transient
    @JvmField val eventType: Int = 0,
    @JvmField val packageName: String? = null,
    @Transient
    @JvmField val axeView: com.deque.axe.android.AxeView? = null,
    @JvmField val id: Int,
    @JvmField val eventTypeName: String = Constants.getEventTypeName(eventType) ?: ""
)
