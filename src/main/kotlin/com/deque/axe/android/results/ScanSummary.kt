package com.deque.axe.android.results

/**
 * The ScanSummary object is a dataclass which, when cast to a String via toScanIssues(),
 * lists the screen name, its issue count and the issue count per rule.
 */
data class ScanSummary(
  val screenName: String,
  val issues: Int,
  val issuesByRule: Map<String, Int>,
) {

  /**
   * Each line is indented two spaces and each rule four, to nest under the report's Scan header.
   */
  fun toScanIssues(): String {
    val builder = StringBuilder()
    builder.append("  Screen: $screenName\n")
    builder.append("  Issues: $issues\n")
    // The rule breakdown is omitted entirely when no rule counts exist, even if issues is nonzero.
    if (issuesByRule.isNotEmpty()) {
      builder.append("  Issues by rule:\n")
      issuesByRule.forEach { (ruleId, issues) -> builder.append("    - $ruleId: $issues\n") }
    }
    return builder.toString()
  }
}
