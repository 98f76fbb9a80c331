/*
 * Fixed strings for event platform and OS fields, scan type labels and two status messages.
 */
package com.deque.networking.analytics

object AmplitudeEventConstant {
    const val PLATFORM_ANDROID: String = "Android"
    /**
     * Holds the same text as PLATFORM_ANDROID, but is kept separate for the OS name field.
     */
    const val OS_NAME_ANDROID: String = "Android"
    const val SCAN_TYPE_IMPERATIVE: String = "Imperative"
    const val SCAN_TYPE_DECLARATIVE: String = "Declarative"
    const val USER_NOT_AUTH: String = "User is not authenticated."
    const val BACKEND_IS_DOWN: String = "The backend is down."
}
