package com.deque.networking.models.devtools.serializable

import kotlin.jvm.JvmField

data class HealthCheck(@JvmField val status: HealthStatus)
