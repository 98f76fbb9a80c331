package com.deque.networking.utils

/**
 * The id the usage service counts a user by: the dashboard user id and the email, joined by ":",
 * leaving out whichever is unknown.
 */
class DistinctId(private val dbId: String?, private val email: String?) {
    override fun toString(): String =
        listOf(dbId, email).filterNot { it.isNullOrBlank() }.joinToString(":")
}
