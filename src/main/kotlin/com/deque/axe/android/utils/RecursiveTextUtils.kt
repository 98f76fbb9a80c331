package com.deque.axe.android.utils

import com.deque.axe.android.AxeView

object RecursiveTextUtils {
    /**
     * The view's text followed by that of its descendants, depth first, joined by spaces; null
     * when none has text.
     */
    @JvmStatic
    fun textRecursive(axeView: AxeView): String? = joinRecursive(axeView) { it.text }

    @JvmStatic
    fun contentDescriptionRecursive(axeView: AxeView): String? =
        joinRecursive(axeView) { it.contentDescription }

    private fun joinRecursive(axeView: AxeView, value: (AxeView) -> String?): String? {
        val parts = mutableListOf<String>()
        axeView.forEachRecursive { view ->
            value(view)?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
        }
        return parts.joinToString(" ").ifEmpty { null }
    }
}
