package com.deque.reports

import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRuleResult
import com.deque.axe.android.moshi.AxeContextJSON
import com.deque.axe.android.moshi.MoshiConfig
import com.deque.networking.AxeLogger
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.stream.Collectors
import org.jsoup.Jsoup

object AxeReportUtil {
    private const val MAX_SCANS_PER_FILE = 100
    private var lastReportTS = 0L

    /**
     * Generate HTML reports for the supplied scans, at most [MAX_SCANS_PER_FILE] scans per report file.
     *
     * @param reportName Name of the report to display at the top of the report. Defaults to "My Accessibility Report"
     * @param axeResults All of the results to be used in the report
     * @param outputDirectory Folder where the reports should be saved
     * @return The paths of the html reports that were written, or an empty list if [axeResults] is null.
     */
    fun generateReport(reportName: String = "My Accessibility Report", axeResults: List<AxeResult>?, outputDirectory: File): List<String> {
        if (axeResults == null) {
            return listOf()
        }
        val htmlFiles: MutableList<String> = mutableListOf()
        // Chunking caps each file at 100 scans, so 250 results give three reports of 100, 100 and
        // 50.
        val chunkedNestedList: List<List<AxeResult>> = axeResults.chunked(MAX_SCANS_PER_FILE)
        chunkedNestedList.forEach { scansChunk ->
            getHtmlReport(reportName, scansChunk, outputDirectory)?.let {
                htmlFiles.add(it)
                println("HTML rule report written to: $it")
            }
        }

        return htmlFiles
    }

    private fun getHtmlReport(reportName: String = "My Accessibility Report", results: List<AxeResult>, outputDirectory: File): String? {
        // Each report takes a later millisecond than the one before, so chunks written in the same
        // millisecond get their own file.
        val currentTS = maxOf(System.currentTimeMillis(), lastReportTS + 1).also { lastReportTS = it }
        val adapter = MoshiConfig.axeMoshiConfig.moshi.adapter(AxeReport::class.java)
        return try {
            val axeReport: AxeReport? = if (results.isNotEmpty()) AxeReport(reportName, bundleScreens(results)) else null
            // An empty chunk gives a null report, which serializes to "null" and is still written.
            val resultJson = adapter.toJson(axeReport) ?: throw Exception("Unable to generate scan result data.")
            val htmlTemplateMarkup: String = loadHtmlTemplate() ?: ""
            val doc = Jsoup.parse(htmlTemplateMarkup)
            // The last script mentioning window.axeDevToolsReport is taken, on the assumption that
            // it holds the data placeholder.
            val scriptElement = doc.select("script:containsData(window.axeDevToolsReport)").last()
            val scriptStr: String? = scriptElement
                ?.data()
                ?.replace("/*__AXE_DEVTOOLS_REPORT_JSON__*/ null", resultJson)
            if (scriptElement == null || scriptStr == null) throw Exception("Unable to generate scan result data.")
            scriptElement.html(scriptStr)

            val outputFile = File(outputDirectory, "AxeDevToolsMobile_$currentTS.html")
            outputFile.writeText(doc.toString())
            outputFile.absolutePath
        } catch (e: Exception) {
            AxeLogger.htmlReportFailure(e)
            null
        }
    }

    private fun loadHtmlTemplate(): String? {
        return try {
            val templateUrl = "report-template.html"
            val classLoader = javaClass.classLoader
            val inputStream = classLoader.getResourceAsStream(templateUrl)

            // use closes the stream even when the missing-resource exception is thrown.
            inputStream.use { stream ->
                if (stream == null) throw IllegalArgumentException("Template file not found: $templateUrl")
                BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    private fun bundleScreens(axeResults: List<AxeResult>): List<ScanResultData> {
        // Throws when a result has no axeContext; the exception is caught by getHtmlReport and
        // only that chunk is lost.
        return axeResults.map { result -> ScanResultData(result.scanName, bundleResults(result.axeRuleResults), AxeContextJSON(result.axeContext!!)) }
    }

    // Simplifies each rule result for the report
    private fun bundleResults(axeRuleResults: List<AxeRuleResult>?): List<SimplifiedResult> {
        // A null rule list gives a screen with no results instead of failing.
        if (axeRuleResults == null) return listOf()
        return axeRuleResults.map { result -> SimplifiedResult(result.status, result.impact, result.ruleId, result.ruleSummary, result.axeViewId, result.props) }
    }
}
