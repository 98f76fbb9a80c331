/*
 * Holds a list of AxeAction values and answers whether a given action is among them.
 */
package com.deque.axe.android.containers

import com.deque.axe.android.accessibilitynodeutils.AxeAction

data class AxeActionsContainer (
    private val actionList: List<AxeAction> = emptyList()
) {

    fun hasAction(action: AxeAction): Boolean {
        // Matches by AxeAction equality; with the default empty list this is always false.
        return actionList.contains(action)
    }
}
