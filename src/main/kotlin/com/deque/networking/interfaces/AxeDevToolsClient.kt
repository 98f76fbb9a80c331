/*
 * Declares a sealed client for remote scan results: fetching, posting, deleting, tagging and
 * renaming a result, plus user info and a health check, each a suspend call wrapped in a Kotlin
 * Result. The Sync wrappers run those calls under runBlocking and collapse any failure to null
 * with getOrNull, so a caller gets either a value or nothing. Subclasses share the nullable
 * authSource, and the companion holds base URLs and realm names for each environment.
 */
package com.deque.networking.interfaces

import com.deque.axe.android.AxeResult
import com.deque.networking.models.auth.AuthSource
import com.deque.networking.models.devtools.serializable.AxeDevToolsResult
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultSummaryResponse
import com.deque.networking.models.devtools.serializable.HealthCheck
import com.deque.networking.models.devtools.serializable.UserInfo
import kotlinx.coroutines.runBlocking

/**
 * Being sealed, only subclasses in the same module and package can extend it; authSource may be
 * null and nothing here checks it.
 */
sealed class AxeDevToolsClient(protected val authSource: AuthSource?) {

    abstract suspend fun getResult(
        axeDevToolsResultKey: AxeDevToolsResultKey
    ): Result<AxeDevToolsResult>

    abstract suspend fun postResult(
        axeResult: AxeResult
    ): Result<AxeDevToolsResultKey>

    abstract suspend fun deleteResult(
        axeDevToolsResultKey: AxeDevToolsResultKey
    ): Result<Unit>

    abstract suspend fun tag(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        tags: Set<String>,
    ): Result<AxeDevToolsResultKey>

    abstract suspend fun setScanName(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        scanName: String,
    ): Result<AxeDevToolsResultSummaryResponse>

    abstract suspend fun getUserInfo(): Result<UserInfo>

    abstract suspend fun getHealthCheck(): Result<HealthCheck>

    /** Synchronous version of getResult; null on failure. */
    fun getResultSync(axeDevToolsResultKey: AxeDevToolsResultKey) = runBlocking {
        // runBlocking holds the calling thread until the suspend call finishes, and the same holds
        // for every Sync wrapper below, so avoid calling them from a coroutine or a thread that
        // must stay responsive.
        getResult(axeDevToolsResultKey).getOrNull()
    }

    /** Synchronous version of postResult; null on failure. */
    fun postResultSync(axeResult: AxeResult) = runBlocking {
        postResult(axeResult).getOrNull()
    }

    /** Synchronous version of deleteResult; failures are ignored. */
    fun deleteResultSync(axeDevToolsResultKey: AxeDevToolsResultKey): Unit = runBlocking {
        // The declared Unit return discards the value from getOrNull, so callers cannot tell a
        // successful delete from a failed one.
        deleteResult(axeDevToolsResultKey).getOrNull()
    }

    /** Synchronous version of tag; null on failure. */
    fun tagSync(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        tags: Set<String>,
    ) = runBlocking {
        tag(axeDevToolsResultKey, tags).getOrNull()
    }

    /** Synchronous version of setScanName; null on failure. */
    fun setScanNameSync(
        axeDevToolsResultKey: AxeDevToolsResultKey,
        scanName: String,
    ) = runBlocking {
        setScanName(axeDevToolsResultKey, scanName).getOrNull()
    }

    /**
     * DEV_REALM has the same value as DEFAULT_REALM, while the QA environment has its own realm.
     */
    companion object {
        const val DB_DEFAULT_URL = "https://mobile-backend.vendor.example"
        const val DB_QA_URL = "https://mobile-qa.vendor.example"
        const val DB_DEV_URL = "https://mobile-dev.vendor.example"
        const val DEFAULT_REALM = "axe"
        const val QA_REALM = "axe-qa"
        const val DEV_REALM = "axe"
        const val UP = "UP"
    }
}
