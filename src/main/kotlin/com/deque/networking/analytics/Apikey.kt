/*
 * Constants AnalyticsService reads for its client key and for deciding when to skip sends.
 */
package com.deque.networking.analytics

/**
 * With Config.UNDER_TEST set, "PROD" here makes AnalyticsService skip events and rule errors.
 */
const val AXE_DEVTOOLS_BUILD_ENV = "PROD"

const val AMPLITUDE_API_KEY = "YOUR_AMPLITUDE_API_KEY"
