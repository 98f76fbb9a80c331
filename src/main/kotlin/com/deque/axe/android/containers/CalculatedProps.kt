package com.deque.axe.android.containers

import com.squareup.moshi.Json

/**
 * Values worked out for a view when it is built. The JSON names are those of CalculatedPropsEnum.
 */
data class CalculatedProps(
    val name: String? = null,
    @Json(name = "role") val className: String? = null,
    @Json(name = "value") val text: String? = null,
    @Json(name = "state") val enabled: String? = null,
    val isVisibleToUser: Boolean = false,
    @Json(name = "containsInvisibleChildWithText") val containsInvisibleChild: Boolean = false,
) {
    val containsInvisibleChildWithText: Boolean
        get() = containsInvisibleChild
}
