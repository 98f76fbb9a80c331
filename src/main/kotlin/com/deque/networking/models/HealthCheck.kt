/*
 * Checks a database URL's health by building a client for that URL and blocking on one health
 * call. The result tells whether the status code is UP and carries any error text.
 */
package com.deque.networking.models

import com.deque.networking.interfaces.HealthCheckInterface
import com.deque.networking.utils.DepthInterceptor
import com.deque.networking.utils.UrlDepthExtractor
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmField

class HealthCheck(
    @JvmField val status: HealthStatus,
) {
    companion object {
        private fun getClient(dbUrl: String): HealthCheckInterface {
            return DequeRetrofitBuilder(dbUrl, DepthInterceptor(UrlDepthExtractor.extractDepth(dbUrl)))
                .okHttpBuilder()
                .client(HealthCheckInterface::class.java)
        }

        fun checkDbUrl(dbUrl: String): Pair<Boolean, String> {
            val client = getClient(dbUrl)
            var message = ""
            // Blocks the calling thread until the call finishes, and a failure is logged and
            // turned into null.
            val check = runBlocking {
                 client.getHealthCheck().onFailure {
                        System.err.println("ADT localized message: " + it.localizedMessage)
                        System.err.println("ADT message: " + it.message)
                     message = it.message + it.localizedMessage
                }.getOrNull()
             }
            // Only an exact "UP" code counts as healthy, and a failed call yields false with the
            // error text, while success leaves the message empty.
            val healthy = check?.status?.code == "UP"
            return Pair(healthy, message)
        }
    }
}
