package com.deque.axe.android.containers

import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.wrappers.AxeRect

/**
 * The scroll directions of a view's scrolling ancestors, outermost first.
 */
interface AxeScrollDirectionContainer {
    val scrollList: List<AxeScrollDirection>

    /**
     * True when the bounds reach outside a scrolling ancestor along the axis it scrolls on.
     */
    fun isOffScreen(boundsInScreen: AxeRect): Boolean
}

data class AxeScrollDirectionContainerImpl(
    override val scrollList: List<AxeScrollDirection> = emptyList(),
) : AxeScrollDirectionContainer {
    override fun isOffScreen(boundsInScreen: AxeRect): Boolean = scrollList.any { direction ->
        when (direction) {
            is AxeScrollDirection.ScrollVertical ->
                boundsInScreen.top < direction.bounds.top || boundsInScreen.bottom > direction.bounds.bottom
            is AxeScrollDirection.ScrollHorizontal ->
                boundsInScreen.left < direction.bounds.left || boundsInScreen.right > direction.bounds.right
            is AxeScrollDirection.NonScrolling -> false
        }
    }
}
