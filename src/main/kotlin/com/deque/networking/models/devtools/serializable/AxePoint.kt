/*
 * Holds an integer point; note the constructor takes y before x.
 */
package com.deque.networking.models.devtools.serializable

data class AxePoint(val valueY: Int, val valueX: Int)
