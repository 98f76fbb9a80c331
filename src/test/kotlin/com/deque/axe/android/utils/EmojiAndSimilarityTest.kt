/*
 * Checks the emoji helpers on EmojiUtils and the similarity score from StringSimilarity with fixed
 * inputs. The emoji cases pin detection and removal by whole code point, and the similarity cases
 * pin Jaro-Winkler scores rounded to four places.
 */
package com.deque.axe.android.utils

import com.deque.axe.android.utils.EmojiUtils.containsEmoji
import com.deque.axe.android.utils.EmojiUtils.removeEmoji
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EmojiAndSimilarityTest {
    @Test
    fun `emoji are found and removed by whole code point`() {
        assertTrue("Save \uD83D\uDE00".containsEmoji())
        assertTrue("I \u2764 it".containsEmoji())
        // Accented letters, digits and punctuation do not count as emoji.
        assertFalse("Save, 123 \u00e9".containsEmoji())
        // Only the emoji are removed. The spaces on either side of them remain, leaving two spaces
        // between the words.
        assertEquals("Save  now!", "Save \uD83D\uDE00\u2764\uFE0F now!".removeEmoji())
        // A lone surrogate code unit is left unchanged rather than dropped.
        assertEquals("a\uD83Db", "a\uD83Db".removeEmoji())
    }

    @Test
    fun `similarity is Jaro-Winkler rounded to four places`() {
        // The Jaro score of this pair is 0.9444. They share a 3-character prefix, so with the
        // usual 0.1 scale the result is 0.9444 + 3 × 0.1 × 0.0556, which is 0.9611.
        assertEquals(0.9611, StringSimilarity.similarity("MARTHA", "MARHTA"))
        assertEquals(1.0, StringSimilarity.similarity("Save", "Save"))
        assertEquals(0.0, StringSimilarity.similarity("abc", "xyz"))
        // An empty string scores 0.0 against any non-empty one.
        assertEquals(0.0, StringSimilarity.similarity("", "Save"))
    }
}
