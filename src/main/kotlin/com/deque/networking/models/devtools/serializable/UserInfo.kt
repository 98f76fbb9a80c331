/*
 * Holds one user's identity, group and name details; @JvmField exposes each property to Java as a
 * plain field instead of a getter.
 */
package com.deque.networking.models.devtools.serializable

/**
 * Only firstTimeUser can change after construction and starts true; usageServiceOrg may be null.
 */
data class UserInfo(
    @JvmField
    val userId: String,
    @JvmField
    val groupId: String,
    @JvmField
    val email: String,
    @JvmField
    val displayName: String,
    @JvmField
    val firstName: String,
    @JvmField
    val lastName: String,
    @JvmField
    val groupPath: String,
    @JvmField
    var firstTimeUser: Boolean = true,
    @JvmField
    val usageServiceOrg: String? = ""
)
