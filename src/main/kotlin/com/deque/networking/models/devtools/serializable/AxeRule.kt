/*
 * Holds an immutable rule record with an integer impact and string id, standard and summary.
 */
package com.deque.networking.models.devtools.serializable

data class AxeRule(val id: String, val impact: Int, val standard: String, val summary: String)
