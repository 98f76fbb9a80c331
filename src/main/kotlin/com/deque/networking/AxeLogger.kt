/*
 * Collects the diagnostic messages of the networking and scanning code in one companion object,
 * and writes each one with a fixed tag prefix to standard output through println. Callers invoke
 * the named functions directly, and most of them only format an exception message or a value into
 * text. errorWhileSaving also reports an analytics event, and dialogInflationTimeout also prints
 * the stack trace. logNetworkError chooses between the authentication message and the generic
 * network message. No state is kept between calls.
 */
package com.deque.networking

import com.deque.axe.android.AxeRuleViewHierarchy
import com.deque.networking.analytics.AmplitudeEventProps
import com.deque.networking.analytics.AmplitudeEventType
import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import kotlinx.coroutines.TimeoutCancellationException
import retrofit2.HttpException

internal class AxeLogger {
    companion object {
        private const val tag = "Axe DevTools Android"
        /**
         * Every public function below ends up here, so changing the prefix or the output target
         * changes all messages at once.
         */
        private fun log(message: String) {
            println("$tag: $message")
        }

        fun notAuthenticated(e: Throwable) = log("${e.message} User is not authenticated! Please use valid api key or credentials before connecting.")
        fun notAuthenticatedAtScan() = log("Could not start the scan because the network client isn't authenticated yet. Please reconnect again.")
        fun scanNotReturningBecauseResultIsNull() = log("Scan returning null because scan result is incomplete.")
        fun activityContentNotFoundAtScanTime() = log("Could not scan because it could not find contentView of Activity.")
        fun networkError(e: Throwable) = log("Network Error: ${e.message}")
        fun clientNotInitialized() = log("Network Client is not initialized! Try connecting again.")
        fun desktopDown() = log("Could not connect to the Desktop app, please restart it and wait until it's running.")
        fun serverDown() = log("Could not connect to the Dashboard, please run the app again.")
        fun errorWhileDoingPixelCopy(e: Throwable) = log("Error while taking screenshot on the view, trying canvas instead, ${e.message}")
        fun errorWhileScreenshot(e: Throwable) = log("Error while using canvas to take screenshot on the view, ${e.message}")
        fun errorWhileCreatingScreenshot(e: Throwable) = log("Error while capturing and creating screenshot: ${e.message}")
        fun errorWhileRunningMLkitTextDetection(e: Throwable) = log("Error while running mlKit Text Detection: ${e.message}")
        fun axeResultSavedAt(location: String?) = log("AxeResult saved at: $location")
        fun noClassDefFoundError(msg: String, e: Throwable) = log("${e.localizedMessage} at $msg")
        fun composeNotSupportedAtLessThanAPI26() = log("Not able to scan because the library does not support API less than 26.")
        fun resourceNameNotFound(resId: String) = log("Resource Name not found this view with id: $resId")
        fun resultKeyIsNotValid(resultKey: AxeDevToolsResultKey) = log("AxeDevToolsResultKey is returning invalid path: $resultKey")
        fun errorWhileRunningComposeAxeRule(rule: AxeRuleViewHierarchy, e: Throwable) = log("${rule.id} incomplete, error reason: ${e.localizedMessage}")
        fun deleteResultFailure(resultKey: AxeDevToolsResultKey, e: Throwable) = log("Could not delete result with id ${resultKey.resultId}: ${e.localizedMessage}")
        /**
         * contentToString prints the elements, for example "[a, b]", instead of the array's
         * identity string, so the log shows which elements were passed.
         */
        fun fromPathRequiresThreeElements(pathElements: Array<String>) = log("AxeDevToolsResultKey's fromPath method requires 3 elements in the pathElements array: ${pathElements.contentToString()}")
        fun errorWhileBuildingView(e: Exception) = log("Error while creating Axe View: ${e.localizedMessage}")
        fun jsonParseError(e: Throwable) = log("Error while parsing JSON: ${e.message}")
        fun htmlReportFailure(e: Throwable) = log("Could not generate HTML report: ${e.message}")
        /**
         * The console line is written before the analytics call, so it still appears if sending
         * the SCAN_SAVE_ERROR event fails. The same exception message goes into both.
         */
        fun errorWhileSaving(e: Throwable) {
            log("Error while saving file: ${e.message}")
            AnalyticsService.sendEvent(AmplitudeEventType.SCAN_SAVE_ERROR, AmplitudeEventProps(errorMessage = e.message))
        }

        /**
         * printStackTrace writes to standard error, so the trace and the tagged line can end up in
         * different output streams.
         */
        fun dialogInflationTimeout(e: TimeoutCancellationException) {
            log("AxeDevTools timed out while attempting to scan your dialog.")
            e.printStackTrace()
        }

        fun logNetworkError(e: Throwable) {
            // An HttpException whose message contains "401" goes to notAuthenticated. Any other
            // HTTP status, or a non-HTTP exception such as an I/O failure, goes to networkError. A
            // null message also goes to networkError, because the safe call yields null and null
            // == true is false.
            if (e is HttpException && e.message?.contains("401") == true) {
                notAuthenticated(e)
            } else {
                networkError(e)
            }
        }
    }
}
