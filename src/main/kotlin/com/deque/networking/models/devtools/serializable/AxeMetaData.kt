/*
 * Bundles scan metadata; only appIdentifier may be null, and @JvmField exposes each value to Java
 * as a plain field.
 */
package com.deque.networking.models.devtools.serializable

import kotlin.jvm.JvmField

data class AxeMetaData(@JvmField val appIdentifier: String?, @JvmField val screenTitle: String, @JvmField val analysisTimestamp: Long, @JvmField val axeVersion: String)
