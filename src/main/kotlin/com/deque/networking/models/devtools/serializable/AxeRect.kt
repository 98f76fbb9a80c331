/*
 * Holds four integer edges, taken in left, right, top, bottom order.
 */
package com.deque.networking.models.devtools.serializable

data class AxeRect(val left: Int, val right: Int, val top: Int, val bottom: Int)
