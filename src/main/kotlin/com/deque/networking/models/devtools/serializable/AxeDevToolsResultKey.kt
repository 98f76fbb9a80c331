package com.deque.networking.models.devtools.serializable

import com.deque.networking.AxeLogger

/**
 * Where a result is stored on the dashboard: the user, the scanned app's package and the result.
 */
data class AxeDevToolsResultKey(
    val userId: String,
    val packageName: String,
    val resultId: String
) {
    companion object {
        /**
         * Builds a key from the three path elements userId, packageName and resultId, in that
         * order; any other number of elements is logged and gives null.
         */
        @JvmStatic
        fun fromPath(pathElements: Array<String>): AxeDevToolsResultKey? {
            if (pathElements.size != 3) {
                AxeLogger.fromPathRequiresThreeElements(pathElements)
                return null
            }
            return AxeDevToolsResultKey(pathElements[0], pathElements[1], pathElements[2])
        }
    }
}
