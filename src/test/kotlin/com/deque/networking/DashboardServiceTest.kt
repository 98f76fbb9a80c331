/*
 * Exercises DashboardService, whose connection and user state is shared across calls, against a
 * StandIn server that is started once per class and issues 2-second tokens. Tests cover connecting
 * by API key, by password and locally, rejected credentials, token refresh, the result lifecycle,
 * error parsing and the health check. Each test disconnects afterwards so that state does not
 * carry over. printed() captures standard output so that tests can check the messages printed by
 * failed connects.
 */
package com.deque.networking

import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.interfaces.ConnectionConfig
import com.deque.networking.interfaces.DashboardService
import com.deque.networking.models.HealthCheck
import com.deque.networking.models.auth.AccessToken
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.utils.ErrorResponseParser
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import retrofit2.HttpException

/** Runs [block] and gives back what it printed. */
fun printed(block: () -> Unit): String {
    // The PrintStream flushes automatically, so everything block prints reaches the buffer before
    // it is read.
    val out = ByteArrayOutputStream()
    val standard = System.out
    System.setOut(PrintStream(out, true))
    // System.out is restored in finally, so even a failing assertion inside block leaves standard
    // output working for later tests.
    try { block() } finally { System.setOut(standard) }
    return out.toString()
}

class DashboardServiceTest {
    companion object {
        private lateinit var standIn: StandIn
        private val config get() = ConnectionConfig("axe", standIn.url, standIn.url)

        @JvmStatic @BeforeAll
        fun start() {
            // Tokens last 2 s, so that a test can see one expire.
            standIn = StandIn("--token-seconds=2", ADA, "bob@example.com:hunter2:bob-key")
            // Analytics events triggered by the service go to the same server, so they do not
            // leave the test machine.
            AnalyticsService.baseUrl = standIn.url
        }

        @JvmStatic @AfterAll
        fun stop() = standIn.close()
    }

    @AfterEach
    fun disconnect() = DashboardService.disconnect()

    @Test
    fun `connects with an API key, with a password or locally, and disconnects`() {
        DashboardService.connect("bob-key", config)
        assertTrue(DashboardService.isConnected)
        assertEquals("bob" to "bob@example.com", DashboardService.userId to DashboardService.email)
        DashboardService.disconnect()
        assertFalse(DashboardService.isConnected)
        assertNull(DashboardService.userId)
        // Once disconnected, posting a result yields null instead of reaching the server.
        assertNull(DashboardService.postResultSync(scanResult()))

        DashboardService.connect("ada@example.com", "secret", config)
        assertEquals("ada", DashboardService.userId)
        // The grant type sent last shows that this connect used the password flow.
        assertEquals("password", standIn.received("grants").last())
        DashboardService.disconnect()

        // A local connection takes only the port, passed as a string.
        DashboardService.connectLocally(standIn.port.toString())
        assertTrue(DashboardService.isConnected)
    }

    @Test
    fun `a wrong API key or password leaves it unconnected`() {
        val log = printed {
            DashboardService.connect("stolen-key", config)
            assertFalse(DashboardService.isConnected)
            DashboardService.connect("ada@example.com", "guess", config)
        }
        assertFalse(DashboardService.isConnected)
        assertNull(DashboardService.userId)
        // Each of the two rejected attempts must print exactly one line with both the 401 code and
        // the message. The log is passed as the assertion message so that a failure shows it.
        assertEquals(2, log.lines().count { "HTTP 401" in it && "User is not authenticated!" in it }, log)
    }

    @Test
    fun `an expired token is refreshed once, and a valid one is kept`() {
        DashboardService.connect("ada@example.com", "secret", config)
        assertEquals("password", standIn.received("grants").last())
        // The 2100 ms wait exceeds the 2-second token lifetime, so the next call finds the token
        // expired.
        Thread.sleep(2100)
        val grants = standIn.received("grants").size
        repeat(4) { assertEquals("ada", runBlocking { DashboardService.getUserInfo() }!!.getOrThrow().userId) }
        // Four calls after expiry must add exactly one grant, a refresh, so the refreshed token is
        // reused for the remaining calls.
        assertEquals(listOf("refresh_token"), standIn.received("grants").drop(grants))

        val token = AccessToken("ada@example.com", "secret", standIn.url, "axe").fetchSync()
        // A second fetch on the same AccessToken, made while its token is still valid, returns the
        // same auth header.
        assertEquals(token.authHeader, token.fetchSync().authHeader)
    }

    @Suppress("DEPRECATION")
    @Test
    fun `a scan result is posted, tagged, named, read back and deleted`() {
        DashboardService.connect("ada-key", config)
        val scan = scanResult()
        val key = DashboardService.postResultSync(scan)!!
        assertEquals("ada" to "com.example.app", key.userId to key.packageName)

        // The duplicate "login" disappears, as the set of two tags read back below shows.
        assertEquals(key, DashboardService.tagSync(key, listOf("login", "smoke", "login")))
        val summary = DashboardService.setScanNameSync(key, "Sign-in screen")!!
        assertEquals(setOf("login", "smoke") to "Sign-in screen", summary.tags to summary.scanName)
        // Tagging with a set replaces the earlier tags rather than adding to them, leaving only
        // "release".
        assertEquals(key, DashboardService.tagSync(key, setOf("release")))

        val stored = DashboardService.getResultSync(key)!!
        assertEquals(key, stored.axeDevToolsResultKey)
        assertEquals(setOf("release") to "Sign-in screen", stored.axeResult!!.tags to stored.axeResult!!.scanName)
        // Rule ids and statuses must come back in the order they were posted.
        assertEquals(scan.axeRuleResults.map { it.ruleId to it.status }, stored.axeResult!!.axeRuleResults.map { it.ruleId to it.status })

        runBlocking {
            assertEquals("ada@example.com", DashboardService.getUserInfo()!!.getOrThrow().email)
            assertEquals("UP", DashboardService.getHealthCheck()!!.getOrThrow().status.code)
        }
        DashboardService.deleteResultSync(key)
        // Once deleted, the key reads back as null.
        assertNull(DashboardService.getResultSync(key))
    }

    @Test
    fun `an unknown result comes back as a failure with the server's message`() = runBlocking {
        DashboardService.connect("ada-key", config)
        val unknown = AxeDevToolsResultKey("ada", "com.example.app", "no-such-result")
        // Async calls return a Result. On failure it wraps the HttpException carrying the server's
        // 404.
        val failure = DashboardService.getResult(unknown)!!.exceptionOrNull() as HttpException
        assertEquals(404, failure.code())
        // ErrorResponseParser reads the server's message from the error response.
        assertEquals("No result ada/com.example.app/no-such-result", ErrorResponseParser().parse(failure)!!.message)
        assertTrue(DashboardService.deleteResult(unknown)!!.isFailure)
    }

    @Test
    fun `the health check finds a backend under a path, and a server that is down`() {
        // With a base URL that ends in a path, the check calls health under that path and returns
        // true with an empty message.
        assertEquals(true to "", HealthCheck.checkDbUrl(standIn.url + "mobile/v1/"))
        assertTrue("GET /mobile/v1/health" in standIn.received("requests"))

        // The socket is bound to a free port and then closed by use, so nothing is listening at
        // that address.
        val down = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertFalse(HealthCheck.checkDbUrl(down).first)
        val log = printed { DashboardService.connect("ada-key", ConnectionConfig("axe", down, down)) }
        assertFalse(DashboardService.isConnected)
        // An unreachable server leaves the service unconnected and prints a message instead of
        // throwing.
        assertTrue("Could not connect to the Dashboard" in log, log)
    }
}
