package com.deque.axe.android.moshi

import com.deque.networking.models.devtools.serializable.AxeEvent

/**
 * JSON form of an [AxeEvent]. Like the event itself, it leaves out the event type number and the
 * view; eventTypeName carries the type.
 */
internal data class AxeEventJSON(
        val packageName: String?,
        val id: Int,
        val eventTypeName: String
) {
    constructor(axeEvent: AxeEvent) : this(
            axeEvent.packageName,
            axeEvent.id,
            axeEvent.eventTypeName
    )

    fun toLocalModel() = AxeEvent(packageName = packageName, id = id, eventTypeName = eventTypeName)
}
