package com.deque.axe.android.utils

import com.deque.axe.android.utils.EmojiUtils.removeEmoji

/**
 * Text helpers shared by the views and the rules.
 */
object AxeTextUtils {
    @JvmStatic
    fun charSequenceToString(charSequence: CharSequence?): String? = charSequence?.toString()

    @JvmStatic
    fun isNullOrEmpty(charSequence: CharSequence?): Boolean = charSequence.isNullOrEmpty()

    @JvmStatic
    fun stripEmoji(text: String): String = text.removeEmoji()

    /**
     * Keeps letters, digits and whitespace.
     */
    @JvmStatic
    fun stripSpecialCharacters(text: String): String =
        text.filter { it.isLetterOrDigit() || it.isWhitespace() }
}
