package com.deque.networking.models

import kotlin.jvm.JvmField

/**
 * Health status body, and HealthCheck compares its code against "UP".
 */
data class HealthStatus(
    @JvmField val code: String,
    @JvmField val description: String
)
