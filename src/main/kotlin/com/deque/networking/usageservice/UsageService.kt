/*
 * Sends usage events to a remote service on a background coroutine. Construction maps
 * config.buildEnv to a service URL and builds a UsageServiceClient for it, unless the secondary
 * constructor supplies a client. sendEvent returns null without sending in three cases: under test
 * with buildEnv PROD, for the noauth flavor, or while the companion orgId is null. Otherwise it
 * launches the client call on Dispatchers.IO within a MainScope and returns that Job. orgId is
 * shared by every instance, so it must be set before any event can go out.
 */
package com.deque.networking.usageservice

import com.deque.axe.android.constants.Config
import com.deque.networking.interfaces.DashboardService
import com.deque.networking.utils.DistinctId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * This is what we should use to send any events to the usage service
 */
class UsageService(val config: UsageServiceConfig) {
    private var usageServiceClient: UsageServiceClient
    private val scope: CoroutineScope = MainScope()
    private var baseUrl = SERVICE_PROD_URL
    private var buildFlavor = "auth"
    companion object {
        const val SERVICE_DEV_URL = "https://usage.dev-vendor.example"
        const val SERVICE_QA_URL = "https://usage-qa.dev-vendor.example"
        const val SERVICE_PROD_URL = "https://usage.vendor.example"
        const val ANDROID = "android"
        const val AXE_DEVTOOLS_MOBILE = "axe-devtools-mobile"
        const val EVENT_V2 = "v2"

        var orgId: String? = null

        /**
         * Returns DistinctId from current DashboardService credentials
         * [DistinctId]
         */
        internal fun getDistinctId(): String {
            val dbId = DashboardService.userId
            val email = DashboardService.email
            return DistinctId(dbId, email).toString()
        }
    }

    init {
        // Only the exact strings QA and PROD match; any other value, such as lowercase prod,
        // selects the dev URL.
        baseUrl = when (config.buildEnv) {
            "QA" -> SERVICE_QA_URL
            "PROD" -> SERVICE_PROD_URL
            else -> SERVICE_DEV_URL
        }
        buildFlavor = config.buildFlavor
        usageServiceClient = UsageServiceClient(baseUrl)
    }

    // uses the given client instead of one built for the environment
    constructor(config: UsageServiceConfig, client: UsageServiceClient) : this(config) {
        // The init block has already built a client for baseUrl by the time this runs; that client
        // is replaced here.
        usageServiceClient = client
    }

    fun sendEvent(event: UsageServiceEvent): Job? {
        if (skipDuringTestInProduction() || ignoreNoAuthRequestsOrNoOrgId()) {
            return null
        }
        // Returns at once; the request's Result is not observed here, so callers can only join or
        // cancel the Job.
        return scope.launch(Dispatchers.IO) {
            usageServiceClient.sendEvent(event)
        }
    }

    private fun ignoreNoAuthRequestsOrNoOrgId(): Boolean {
        return buildFlavor == "noauth" || orgId == null
    }

    private fun skipDuringTestInProduction(): Boolean {
        return Config.UNDER_TEST && config.buildEnv == "PROD"
    }
}
