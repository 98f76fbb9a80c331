package com.deque.axe.android.rules.utils

import com.deque.axe.android.AxeView
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.accessibilitynodeutils.isUserInteractableSeekControl
import com.deque.axe.android.utils.AxeViewHierarchyReference

/**
 * A class to detect whether two AxeViews overlap; Additional criteria is present to determine whether two views are actually overlapping (e.g. the video seek bar logic).
 */
class OverlappingViewDetector(
    @Suppress("MemberVisibilityCanBePrivate") val density: Float,
    @Suppress("MemberVisibilityCanBePrivate") val hierarchyReference: AxeViewHierarchyReference
) {

    /**
     * Every view that is interactable and can overlap with the current view
     */
    fun findInteractableViews(axeView: AxeView): List<AxeView> {
        val interactableViews = mutableListOf<AxeView>()
        for (entry: AxeView in hierarchyReference.getAllVisibleToUserViews()) {
            val parentAxeView = hierarchyReference.getParentAxeView(entry)
            // A seek control can count as interactable without being clickable, based on its role,
            // its SET_PROGRESS action and its parent's role.
            val isUserInteractableSeekControl = entry.role.isUserInteractableSeekControl(
                isClickable = entry.isClickable,
                hasSeekAction = entry.actions.hasAction(AxeAction.SET_PROGRESS),
                parentRole = parentAxeView?.role
            )

            // views not visible to the user are not "truly" visible
            // and can safely be ignored in this detection
            if (entry.isClickable || isUserInteractableSeekControl) {
                // The view itself is excluded so it is never reported as overlapping itself.
                if (entry != axeView) {
                    // views inside an irrelevant ListView or RecyclerView cannot overlap with the current view
                    if (!hasDifferentScrollList(axeView, entry)) {
                        interactableViews.add(entry)
                    }
                }
            }
        }
        return interactableViews
    }

    companion object {

        /**
         * Integer division truncates, so average(3, 4) is 3. The sum is computed as an Int before
         * halving.
         */
        fun average(number1: Int, number2: Int): Int {
            return (number1 + number2) / 2
        }

        /**
         * Views are in the same scroll list exactly when their scrollingDirection.scrollList
         * values are equal. Any pair whose values compare equal passes the filter.
         */
        private fun hasDifferentScrollList(axeView: AxeView, otherAxeView: AxeView): Boolean {
            return (otherAxeView.scrollingDirection.scrollList
            != axeView.scrollingDirection.scrollList)
        }
    }
}
