/*
 * Scores two strings from 0.0 to 1.0 by counting characters matched within a window, penalizing
 * matches out of order, and raising the score for a shared prefix.
 */
package com.deque.axe.android.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Utility for measuring the similarity between two strings
 */
object StringSimilarity {
    /**
     * Jaro-Winkler similarity of the two strings, rounded to four decimal places.
     */
    @JvmStatic
    fun similarity(s1: String, s2: String): Double {
        val jaroSimilarity = run {
            if (s1 == s2) {
                1.0
            } else {
                val len1 = s1.length
                val len2 = s2.length
                // Half the longer length minus one, e.g. lengths 8 and 6 give 3; when the longer
                // length is 1 it is -1, so every range is empty and differing single characters
                // score 0.
                val matchDistance = (maxOf(len1, len2) / 2.0).toInt() - 1

                val s1Matches = MutableList(len1) { MatchMarkers.NO_MATCHES }
                val s2Matches = MutableList(len2) { MatchMarkers.NO_MATCHES }

                var matches = 0
                for (i in s1.indices) {
                    val start = maxOf(0, i - matchDistance)
                    val end = minOf(len2, i + matchDistance + 1)

                    for (j in start until end) {
                        // Each s2 character is claimed at most once, by the first equal s1
                        // character whose window reaches it.
                        if (s1[i] == s2[j] && s2Matches[j] == MatchMarkers.NO_MATCHES) {
                            s1Matches[i] = MatchMarkers.MATCH_FOUND
                            s2Matches[j] = MatchMarkers.MATCH_FOUND
                            matches++
                            break
                        }
                    }
                }

                if (matches == 0) {
                    0.0
                } else {
                    var t = 0
                    var k = 0
                    for (i in s1.indices) {
                        if (s1Matches[i] == MatchMarkers.MATCH_FOUND) {
                            // Both strings hold equally many matches, so k never runs past s2.
                            while (s2Matches[k] == MatchMarkers.NO_MATCHES) {
                                k++
                            }
                            if (s1[i] != s2[k]) {
                                t++
                            }
                            k++
                        }
                    }
                    // Each mismatch between the i-th matched pair counts half; e.g. MARTHA vs
                    // MARHTA has 6 matches and t = 2, giving (1 + 1 + 5/6) / 3 = 0.9444.
                    val transpositions = t / 2.0
                    ((matches / len1.toDouble()) + (matches / len2.toDouble()) + ((matches - transpositions) / matches)) / 3.0
                }
            }
        }

        val p = 0.1
        // Length of the common prefix, counting at most four characters
        val l = run {
            var l = 0
            for (i in 0 until minOf(s1.length, s2.length)) {
                if (s1[i] == s2[i]) {
                    l++
                } else {
                    break
                }
                if (i >= 3) {
                    break
                }
            }
            l
        }

        // MARTHA vs MARHTA shares prefix MAR, so 0.9444 + 3 * 0.1 * 0.0556 gives 0.9611 after
        // HALF_UP rounding.
        return BigDecimal(jaroSimilarity + (l * p * (1 - jaroSimilarity))).setScale(4, RoundingMode.HALF_UP).toDouble()
    }
}
