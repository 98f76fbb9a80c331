package com.deque.networking.models.devtools.serializable

/**
 * firstTimeUser defaults to true and stays mutable so it can be cleared after the first use.
 */
data class UserInfo(
    @JvmField val userId: String,
    @JvmField val groupId: String,
    @JvmField val email: String,
    @JvmField val displayName: String,
    @JvmField val firstName: String,
    @JvmField val lastName: String,
    @JvmField val groupPath: String,
    @JvmField var firstTimeUser: Boolean = true
)
