/*
 * Lists the usage event kinds, each paired with its lowercase event name string.
 */
package com.deque.networking.usageservice

enum class UsageServiceEvent(val eventName: String) {
    SCAN("scan"),
    LOGIN("login")
}
