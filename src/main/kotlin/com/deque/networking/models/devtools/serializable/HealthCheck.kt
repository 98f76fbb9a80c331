/*
 * Holds one HealthStatus, exposed to Java as a plain field.
 */
package com.deque.networking.models.devtools.serializable

import com.deque.networking.models.HealthStatus
import kotlin.jvm.JvmField

data class HealthCheck(@JvmField val status: HealthStatus)
