package com.deque.axe.android.utils

/**
 * Marks, per character, whether StringSimilarity has paired it with a character of the other string.
 */
enum class MatchMarkers {
    NO_MATCHES,
    MATCH_FOUND
}
