package com.deque.axe.android.results

/**
 * The ScanReport object is a dataclass which, when cast to a String via toReport(),
 * will generate a facsimile of the desktop axe devtools output.
 */
data class ScanReport(val scanSummaries: MutableList<ScanSummary> = mutableListOf()) {

  fun addScanSummary(scanSummary: ScanSummary) {
    scanSummaries.add(scanSummary)
  }

  fun reset() {
    scanSummaries.clear()
  }

  /**
   * With no summaries only a single line is returned, without header, totals or footer.
   */
  fun toReport(): String {
    val builder = StringBuilder()
    // Scan numbers start at 1, e.g. three summaries print Scan 1, Scan 2, Scan 3.
    var scanCount = 0
    var totalIssues = 0
    if (scanSummaries.isEmpty()) {
      builder.append("Axe DevTools Mobile Scanning Summary: No scans were performed.\n")
    } else {
      builder.append("---- Axe DevTools Mobile Accessibility Summary ----\n")

      scanSummaries.forEach { scanSummary ->
        scanCount++
        totalIssues += scanSummary.issues
        builder.append("Scan $scanCount:\n")
        builder.append(scanSummary.toScanIssues()).append("\n")
      }
      builder.append("Total Scans: ${scanSummaries.size}\n")
      // Zero total issues prints the clean message; any positive total prints the count instead.
      if (totalIssues > 0) {
        builder.append("❌ Total Issues: ${totalIssues}\n")
      } else {
        builder.append("Axe Clean - 0 Issues Found 🎉\n")
      }
      builder.append("---------------------------------------------------\n")
    }
    return builder.toString()
  }
}
