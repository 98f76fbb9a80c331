package com.deque.axe.android

/**
 * Gives a scan what only the running app can tell. null means unknown.
 */
interface InstrumentationProvider<T> {
    fun checkCanRotateScreen(): Boolean?
}
