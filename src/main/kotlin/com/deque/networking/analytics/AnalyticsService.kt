package com.deque.networking.analytics

import com.deque.axe.android.constants.Config
import com.deque.networking.interfaces.DashboardService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * AnalyticsService:
 * This singleton is responsible for sending the tracked events through the amplitude client
 */


object AnalyticsService {

    private const val BASE_URL = "https://api2.amplitude.com/"

    /**
     * Base URL of the analytics intake the events go to, ending in "/". Setting it (e.g. to a local
     * stand-in) sends the following events there.
     */
    @JvmStatic
    var baseUrl: String = BASE_URL
        set(value) {
            field = value
            amplitudeClient = AmplitudeClient(AMPLITUDE_API_KEY, value)
        }

    private var amplitudeClient = AmplitudeClient(
            AMPLITUDE_API_KEY,
            BASE_URL
    )
    private var eventInfoProps: AmplitudeEventInfoProps? = null
    private val scope = MainScope()
    internal val ruleErrorLog = mutableListOf<String>()
    private var buildFlavor = "auth"

    internal fun getUserId() = DashboardService.userId ?: ""

    @JvmStatic
    @JvmOverloads
    fun sendEvent(
            eventType: AmplitudeEventType,
            eventProps: AmplitudeEventProps? = null
    ): Job? {
        // Any one guard suppresses the event: no user id, a test run against the production
        // environment, or the "noauth" flavor. Callers then get null instead of a Job.
        if (notAuthorizedUser() || skipDuringTestInProduction() || ignoreNoAuthRequests()) {
            return null
        }
        // Sending runs on the IO dispatcher so the network call never blocks the main thread that
        // owns the scope.
        return scope.launch(Dispatchers.IO) {
            amplitudeClient.sendEvent(eventType, eventInfoProps, eventProps)
        }
    }

    @JvmStatic
    fun addRuleError(msg: String) {
        if (notAuthorizedUser() || skipDuringTestInProduction() || ignoreNoAuthRequests()) {
            return
        }
        synchronized(ruleErrorLog) { ruleErrorLog.add(msg) }
    }

    @JvmStatic
    fun sendRuleErrorLog(scanType: String?) {
        // An empty log sends nothing, so no error event is created for a clean scan.
        if (ruleErrorLog.isEmpty()) {
            return
        }

        val logs = synchronized(ruleErrorLog) { ruleErrorLog.toList() }
        val job = sendEvent(
                eventType = AmplitudeEventType.SCAN_CREATE_ERROR,
                eventProps = AmplitudeEventProps(
                        scan_type = scanType,
                        logs = logs
                )
        )

        // Only the sent entries are cleared, after the send finishes; entries added meanwhile
        // stay for the next send. A suppressed send returns null, so the log is kept.
        job?.invokeOnCompletion {
            synchronized(ruleErrorLog) { ruleErrorLog.subList(0, minOf(logs.size, ruleErrorLog.size)).clear() }
        }
    }

    @JvmStatic
    fun setDeviceInfo(
            osName: String?,
            osVersion: String?,
            deviceBrand: String?,
            deviceManufacturer: String?,
            deviceModel: String?
    ) {
        // Replaces any earlier device info; events sent before this call carry null info props.
        eventInfoProps = AmplitudeEventInfoProps(
                os_name = osName,
                os_version = osVersion,
                device_brand = deviceBrand,
                device_manufacturer = deviceManufacturer,
                device_model = deviceModel
        )
    }

    @JvmStatic
    fun setBuildFlavor(flavor: String) {
        buildFlavor = flavor
    }

    private fun notAuthorizedUser() = getUserId().isEmpty()

    private fun ignoreNoAuthRequests() = buildFlavor == "noauth"

    private fun skipDuringTestInProduction() =
            Config.UNDER_TEST && AXE_DEVTOOLS_BUILD_ENV == "PROD"
}
