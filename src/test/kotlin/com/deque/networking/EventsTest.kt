/*
 * Checks that AnalyticsService and UsageService send events to the StandIn server carrying the
 * user, device and caller fields. Rule errors are batched into one event, and nothing is sent when
 * no user is signed in, for the noauth flavour, without an organisation, or under the library's
 * own tests against PROD. Both services keep static state, so reset() disconnects, clears the
 * organisation id and restores the "auth" flavour after every test. The last test runs main() in a
 * second JVM, where the library's test marker class is on the class path.
 */
package com.deque.networking

import com.deque.axe.android.constants.Config
import com.deque.networking.analytics.AmplitudeEventProps
import com.deque.networking.analytics.AmplitudeEventType
import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.interfaces.ConnectionConfig
import com.deque.networking.interfaces.DashboardService
import com.deque.networking.models.devtools.serializable.AxeDevToolsResultKey
import com.deque.networking.usageservice.UsageService
import com.deque.networking.usageservice.UsageServiceClient
import com.deque.networking.usageservice.UsageServiceConfig
import com.deque.networking.usageservice.UsageServiceEvent
import java.io.File
import java.nio.file.Path
import javax.tools.ToolProvider
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Analytics and usage events, sent to the stand-in. */
class EventsTest {
    companion object {
        private lateinit var standIn: StandIn

        @JvmStatic @BeforeAll
        fun start() {
            standIn = StandIn(ADA)
            // Analytics events go to the same server that handles sign-in, so a test can read them
            // back from it.
            AnalyticsService.baseUrl = standIn.url
        }

        @JvmStatic @AfterAll
        fun stop() = standIn.close()

        /** Signs in as ada, so that events carry her ids. */
        fun connect(url: String = standIn.url) = DashboardService.connect("ada-key", ConnectionConfig("axe", url, url))

        /** Run in another JVM by the PROD test, with the library's test marker class on its class path. */
        @JvmStatic
        fun main(args: Array<String>) {
            // args[0] is the server URL from the parent test, used for sign-in, analytics and
            // usage alike.
            connect(args[0])
            AnalyticsService.baseUrl = args[0]
            val usage = UsageService(UsageServiceConfig("PROD", "auth"), UsageServiceClient(args[0]))
            // The printed list is what the parent test compares against "[true, null, null]",
            // meaning the test marker is seen and both sends return null.
            println(listOf(Config.UNDER_TEST, AnalyticsService.sendEvent(AmplitudeEventType.SCAN_CREATE), usage.sendEvent(UsageServiceEvent.SCAN)))
            // The process exits explicitly right after printing its single line of output.
            exitProcess(0)
        }
    }

    @AfterEach
    fun reset() {
        DashboardService.disconnect()
        UsageService.orgId = null
        AnalyticsService.setBuildFlavor("auth")
    }

    @Test
    fun `an event goes out with the user, the device and the fields its callers name`() {
        connect()
        AnalyticsService.setDeviceInfo("Android", "14", "google", "Google", "Pixel 8")
        // sendEvent returns a Job. Joining it waits until the event has been sent before the test
        // reads it from the server.
        runBlocking { AnalyticsService.sendEvent(AmplitudeEventType.FAB_PRESSED_FAB, AmplitudeEventProps(scan_time = 1.5))!!.join() }
        val event = standIn.event("fab:pressed_fab")
        assertEquals(listOf("ada", "Android", "14", "google", "Google", "Pixel 8", "Android", mapOf("scan_time" to 1.5)),
            listOf("user_id", "os_name", "os_version", "device_brand", "device_manufacturer", "device_model", "platform",
                "event_properties").map { event[it] })

        // The key names a result that does not exist on the server, which lets the rename below
        // also produce an error event.
        @Suppress("DEPRECATION")
        AxeDevToolsResultKey("ada", "com.example.app", "gone").let { key ->
            DashboardService.tagSync(key, listOf("smoke"))
            DashboardService.tagSync(key, setOf("old"))
            DashboardService.setScanNameSync(key, "Home")
        }
        fun props(type: String) = standIn.event(type)["event_properties"] as Map<*, *>
        assertEquals(listOf("smoke"), props("scan:tag")["tags"])
        // Tagging with a list also sends a deprecation event whose error message points to tag().
        assertTrue((props("scan:tag:deprecated")["error_message"] as String).startsWith("Use tag("))
        assertEquals("Home", props("scan:update_name")["scan_name"])
        // Because the result is unknown, the rename sends a second event whose error message
        // contains the server's 404.
        assertTrue("404" in props("scan:update_name:error")["error_message"] as String)
    }

    @Test
    fun `rule errors are sent together as one event, then cleared`() {
        connect()
        AnalyticsService.addRuleError("ColorContrast: no screenshot")
        AnalyticsService.addRuleError("TouchTargetSize: no bounds")
        AnalyticsService.sendRuleErrorLog("Imperative")
        val props = standIn.event("scan:create:error")["event_properties"] as Map<*, *>
        // The errors arrive as one list, in the order they were added, together with the scan type
        // passed to sendRuleErrorLog.
        assertEquals(listOf("ColorContrast: no screenshot", "TouchTargetSize: no bounds"), props["logs"])
        assertEquals("Imperative", props["scan_type"])
        // The log is cleared asynchronously, so the test polls up to 50 times at 50 ms, or 2.5 s
        // in total, before asserting that it is empty.
        repeat(50) { if (AnalyticsService.ruleErrorLog.isNotEmpty()) Thread.sleep(50) }
        assertTrue(AnalyticsService.ruleErrorLog.isEmpty())
    }

    @Test
    fun `a usage event carries the user's ids and organisation`() = runBlocking {
        connect()
        UsageService(UsageServiceConfig("DEV", "auth"), UsageServiceClient(standIn.url)).sendEvent(UsageServiceEvent.SCAN)!!.join()
        val event = standIn.received("usage").single() as Map<*, *>
        // distinctId joins the user id and email with a colon, and organization is the email's
        // domain.
        assertEquals(listOf("scan", "ada:ada@example.com", "ada", "example.com", "v2"),
            listOf("event", "distinctId", "userId", "organization", "version").map { event[it] })
        assertEquals("OK", UsageServiceClient(standIn.url).healthCheck().getOrThrow())
    }

    @Test
    fun `nothing is sent for a user who is not signed in, for the noauth flavour, or without an organisation`() {
        // The output of the failed connect is captured so that it does not clutter the test log.
        printed { DashboardService.connect("wrong-key", ConnectionConfig("axe", standIn.url, standIn.url)) }
        assertNull(AnalyticsService.sendEvent(AmplitudeEventType.SCAN_SAVE))
        AnalyticsService.addRuleError("ignored")
        // While no user is signed in, addRuleError does not record the error.
        assertTrue("ignored" !in AnalyticsService.ruleErrorLog)

        connect()
        AnalyticsService.setBuildFlavor("noauth")
        assertNull(AnalyticsService.sendEvent(AmplitudeEventType.SCAN_SAVE))
        assertNull(UsageService(UsageServiceConfig("DEV", "noauth"), UsageServiceClient(standIn.url)).sendEvent(UsageServiceEvent.LOGIN))
        UsageService.orgId = null
        // Clearing orgId after connecting is enough to make an auth-flavour usage event return
        // null.
        assertNull(UsageService(UsageServiceConfig("DEV", "auth"), UsageServiceClient(standIn.url)).sendEvent(UsageServiceEvent.LOGIN))
    }

    @Test
    fun `nothing is sent under the library's own tests against PROD`(@TempDir dir: Path) {
        // The marker class is com.deque.axe.android.AxeTest, compiled into the temporary
        // directory. A compiler exit code of 0 means it compiled.
        val marker = dir.resolve("AxeTest.java").toFile().apply { writeText("package com.deque.axe.android; public class AxeTest {}") }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "$dir", "$marker"))
        val classPath = System.getProperty("java.class.path") + File.pathSeparator + dir
        // The child JVM inherits this class path plus the marker directory and receives the server
        // URL. Its error stream goes to the test's own output.
        val run = ProcessBuilder(StandIn.java, "-cp", classPath, EventsTest::class.java.name, standIn.url)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        assertEquals("[true, null, null]", run.inputStream.bufferedReader().readText().trim())
    }
}
