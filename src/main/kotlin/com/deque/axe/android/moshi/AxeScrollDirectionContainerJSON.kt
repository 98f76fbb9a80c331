/*
 * Holds a list of AxeScrollDirection values as one data object.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.constants.AxeScrollDirection

data class AxeScrollDirectionContainerJSON(
    val scrollList: List<AxeScrollDirection>
)
