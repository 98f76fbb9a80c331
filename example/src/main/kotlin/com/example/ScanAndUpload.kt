/*
 * Drives one capture end to end. The parsed screen feeds AxeRunner, and its single AxeResult then
 * feeds the printed summary, the HTML report and every dashboard call. All dashboard calls after
 * posting use the key that postResultSync returns. Those calls must come after connect and before
 * disconnect. If parsing, scanning or posting gives null, error() throws and the run stops.
 */
package com.example

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.results.ScanReport
import com.deque.axe.android.results.ScanSummary
import com.deque.networking.analytics.AnalyticsService
import com.deque.networking.interfaces.ConnectionConfig
import com.deque.networking.interfaces.DashboardService
import com.deque.networking.utils.AxeNodeInfoHierarchyParser
import com.deque.reports.AxeReportUtil
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Scans the captured screen in screen.json, prints its summary, writes the HTML report, then posts
 * the result to the dashboard (the stand-in server of stubs/), tags and names it, fetches it back and
 * deletes it. Arguments: the dashboard's base URL and an API key.
 */
fun main(args: Array<String>) {
    // Without arguments the run uses a local URL and a fixed key.
    val dashboardUrl = args.getOrElse(0) { "http://127.0.0.1:8080/" }
    val apiKey = args.getOrElse(1) { "ada-key" }

    // error() throws IllegalStateException when convertFromJson returns null, so scanData is never
    // null below.
    val scanData = AxeNodeInfoHierarchyParser().convertFromJson(File("screen.json").readText())
        ?: error("screen.json is not a captured screen")
    val result = AxeRunner(scanData, AxeConf()).run() ?: error("the scan gave no result")

    // Only the exact status string FAIL counts; PASS, INCOMPLETE and IGNORED results are left out
    // of the summary.
    val failures = result.axeRuleResults.filter { it.status == "FAIL" }
    val report = ScanReport()
    // For example, two failures of rule A and one of rule B give a count of 3 and the map {A=2,
    // B=1}.
    report.addScanSummary(
        ScanSummary("Settings", failures.size, failures.groupingBy { it.ruleId ?: "" }.eachCount())
    )
    print(report.toReport())
    result.axeRuleResults.forEach { println("  ${it.status} ${it.ruleId} on ${it.axeViewId}") }

    // apply returns the File itself, so the directory exists before generateReport writes into it.
    val reportDir = File("target/report").apply { mkdirs() }
    println("HTML report: ${AxeReportUtil.generateReport("Example report", listOf(result), reportDir)}")

    // The analytics URL is set before connecting, so both services point at the same server.
    AnalyticsService.baseUrl = dashboardUrl
    DashboardService.connect(apiKey, ConnectionConfig("axe", dashboardUrl, dashboardUrl))
    println("Connected: ${DashboardService.isConnected} as ${DashboardService.email}")

    val key = DashboardService.postResultSync(result) ?: error("posting the result failed")
    println("Posted: $key")
    println("Tagged: ${DashboardService.tagSync(key, listOf("example", "settings"))}")
    println("Named: ${DashboardService.setScanNameSync(key, "Settings screen")}")
    val fetched = DashboardService.getResultSync(key)
    println("Fetched: ${fetched?.axeResult?.scanName} with tags ${fetched?.axeResult?.tags} " +
        "and ${fetched?.axeResult?.axeRuleResults?.size} rule results")
    // runBlocking makes the print wait until deleteResult has finished.
    println("Deleted: ${runBlocking { DashboardService.deleteResult(key) }}")
    // Fetching again shows what getResultSync gives for a key that was just deleted.
    println("Fetched after delete: ${DashboardService.getResultSync(key)}")
    DashboardService.disconnect()
}
