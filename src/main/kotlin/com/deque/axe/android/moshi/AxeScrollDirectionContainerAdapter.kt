/*
 * Moshi adapter methods that turn scroll-direction containers and the sealed AxeScrollDirection
 * types into intermediate JSON classes and back. Moshi picks each @FromJson or @ToJson method by
 * its parameter and return types. The container methods only move scrollList across. The direction
 * methods store each value's subclass simple name in type and rebuild the value by matching that
 * name.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.containers.AxeScrollDirectionContainer
import com.deque.axe.android.containers.AxeScrollDirectionContainerImpl
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

class AxeScrollDirectionContainerAdapter {
    @FromJson
    fun fromJson(json: AxeScrollDirectionContainerJSON): AxeScrollDirectionContainer {
        // Reading always yields AxeScrollDirectionContainerImpl, because Moshi cannot instantiate
        // the interface type itself.
        return AxeScrollDirectionContainerImpl(json.scrollList)
    }

    @ToJson
    fun toJson(container: AxeScrollDirectionContainer): AxeScrollDirectionContainerJSON {
        return AxeScrollDirectionContainerJSON(scrollList = container.scrollList)
    }

    /**
     * AxeScrollDirection is sealed, so each entry names its subclass in type.
     */
    @FromJson
    fun fromJson(json: AxeScrollDirectionJSON): AxeScrollDirection = when (json.type) {
        // Reading matches simple class names, so renaming a subclass makes earlier output
        // unreadable; an unmatched type throws JsonDataException.
        AxeScrollDirection.NonScrolling::class.java.simpleName -> AxeScrollDirection.NonScrolling()
        // Scrolling kinds require bounds; if it is absent, !! throws NullPointerException instead.
        AxeScrollDirection.ScrollVertical::class.java.simpleName ->
            AxeScrollDirection.ScrollVertical(json.bounds!!, json.canScrollForward, json.canScrollBackward)
        AxeScrollDirection.ScrollHorizontal::class.java.simpleName ->
            AxeScrollDirection.ScrollHorizontal(json.bounds!!, json.canScrollForward, json.canScrollBackward)
        else -> throw JsonDataException("Unknown scroll direction ${json.type}")
    }

    @ToJson
    fun toJson(direction: AxeScrollDirection): AxeScrollDirectionJSON {
        val type = direction::class.java.simpleName
        // There is no else branch because the sealed hierarchy makes this when exhaustive, so a
        // new subclass won't compile until it gets a branch here; the compiler does not make
        // fromJson add a matching case.
        return when (direction) {
            is AxeScrollDirection.NonScrolling -> AxeScrollDirectionJSON(type)
            is AxeScrollDirection.ScrollVertical ->
                AxeScrollDirectionJSON(type, direction.bounds, direction.canScrollForward, direction.canScrollBackward)
            is AxeScrollDirection.ScrollHorizontal ->
                AxeScrollDirectionJSON(type, direction.bounds, direction.canScrollForward, direction.canScrollBackward)
        }
    }
}
