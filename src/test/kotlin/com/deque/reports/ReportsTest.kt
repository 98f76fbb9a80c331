package com.deque.reports

import com.deque.axe.android.AxeResult
import com.deque.axe.android.moshi.MoshiConfig
import com.deque.axe.android.moshi.scannedResult
import com.deque.axe.android.results.ScanReport
import com.deque.axe.android.results.ScanSummary
import java.io.File
import org.jsoup.Jsoup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ReportsTest {
    @TempDir
    lateinit var dir: File

    /** The report data the page's script holds. */
    private fun reportData(path: String): Map<*, *> {
        val script = Jsoup.parse(File(path)).select("script").single().data()
        val json = Regex("window\\.axeDevToolsReport = (.*);").find(script)!!.groupValues[1]
        return MoshiConfig.axeMoshiConfig.moshi.adapter(Map::class.java).fromJson(json)!!
    }

    @Test
    fun `an HTML report holds the scans and their rule results`() {
        val paths = AxeReportUtil.generateReport("Checkout flow", listOf(scannedResult()), dir)

        val data = reportData(paths.single())
        assertEquals("Checkout flow", data["name"])
        val screen = (data["screens"] as List<*>).single() as Map<*, *>
        assertEquals("Settings", screen["scanName"])
        val results = (screen["axeRuleResults"] as List<*>).map { it as Map<*, *> }
        assertTrue(results.any { it["ruleId"] == "CheckBoxName" && it["axeViewId"] == "checkbox" && it["status"] == "FAIL" })
    }

    @Test
    fun `reports hold at most 100 scans a file, and null gives no files`() {
        val result = scannedResult()
        val paths = AxeReportUtil.generateReport("Many", List(250) { result }, dir)

        assertEquals(listOf(100, 100, 50), paths.map { (reportData(it)["screens"] as List<*>).size })
        assertEquals(3, dir.listFiles()!!.size)
        assertEquals(emptyList<String>(), AxeReportUtil.generateReport("None", null, dir))
        // A scan without its context loses only its own chunk.
        val unscanned = AxeResult(result.axeConf, null)
        assertEquals(1, AxeReportUtil.generateReport("Partly", List(100) { result } + unscanned, dir).size)
    }

    @Test
    fun `the text summary lists each scan and the total`() {
        val report = ScanReport()
        assertEquals("Axe DevTools Mobile Scanning Summary: No scans were performed.\n", report.toReport())

        report.addScanSummary(ScanSummary("Login", 0, emptyMap()))
        assertTrue(report.toReport().contains("Total Scans: 1\nAxe Clean - 0 Issues Found \uD83C\uDF89\n"))

        report.addScanSummary(ScanSummary("Settings", 3, mapOf("CheckBoxName" to 2, "ColorContrast" to 1)))
        assertEquals(
            """
            ---- Axe DevTools Mobile Accessibility Summary ----
            Scan 1:
              Screen: Login
              Issues: 0

            Scan 2:
              Screen: Settings
              Issues: 3
              Issues by rule:
                - CheckBoxName: 2
                - ColorContrast: 1

            Total Scans: 2
            ❌ Total Issues: 3
            ---------------------------------------------------
            """.trimIndent() + "\n",
            report.toReport(),
        )
    }
}
