package com.deque.axe.android.utils

/**
 * Tells SpotBugs to skip the named warnings on the annotated element.
 */
@Retention(AnnotationRetention.BINARY)
annotation class SuppressFBWarnings(vararg val value: String = [], val justification: String = "")
