/*
 * Carries the environment and flavor strings that UsageService uses to choose its URL and
 * filtering.
 */
package com.deque.networking.usageservice

data class UsageServiceConfig(
    val buildEnv: String,
    val buildFlavor: String
)
