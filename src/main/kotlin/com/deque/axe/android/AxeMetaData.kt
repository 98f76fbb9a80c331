/*
 * Facts recorded about one analysis: app, screen title, time and axe version.
 */
package com.deque.axe.android

data class AxeMetaData(
    @JvmField val appIdentifier: String?,
    @JvmField val screenTitle: String,
    @JvmField val analysisTimestamp: Long,
    @JvmField val axeVersion: String,
)
