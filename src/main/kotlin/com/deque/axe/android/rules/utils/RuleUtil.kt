/*
 * Text-comparison and interactivity helpers shared by rules. Both similarity checks use a 0.8
 * threshold on StringSimilarity. matchesAllWords layers a substring check and ordered per-word
 * matching on top of isSimilarText. hasInteractiveAction records its findings on the calling rule
 * before answering.
 */
package com.deque.axe.android.rules.utils

import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.utils.AxeTextUtils
import com.deque.axe.android.utils.StringSimilarity

class RuleUtil {

    companion object {
        fun isDissimilarText(textA: String, textB: String): Boolean =
                if (textA.isEmpty() && textB.isEmpty()) {
                    // Two empty strings are reported as dissimilar without consulting
                    // StringSimilarity.
                    true
                } else {
                    // Text scoring below 0.8 is still treated as similar when textA contains textB
                    // verbatim; this contains check is case-sensitive.
                    StringSimilarity.similarity(textA, textB) < 0.8 && !textA.contains(textB)
                }

        fun isSimilarText(textA: String, textB: String): Boolean =
                StringSimilarity.similarity(textA, textB) >= 0.8

        fun matchesAllWords(childText: String, parentText: String): Boolean {

            if (childText.isEmpty()) {
                return false
            }

            // A case-insensitive substring match returns early, before any stripping, so "sign in"
            // matches "Please Sign In now".
            if (parentText.contains(childText.trim(), true)) {
                return true
            }

            var parent = parentText

            parent = AxeTextUtils.stripEmoji(parent)

            parent = AxeTextUtils.stripSpecialCharacters(parent)

            val parentTextList = parent.split("\\s+".toRegex())
                    .filter { it.isNotEmpty() }

            var child = childText

            child = AxeTextUtils.stripEmoji(child)

            child = AxeTextUtils.stripSpecialCharacters(child)

            val childTextList = child.split("\\s+".toRegex())
                    .filter { it.isNotEmpty() }

            // If stripping leaves either side with no words, the result is false.
            if (childTextList.isNotEmpty() && parentTextList.isNotEmpty()) {
                var currentParentIndex = 0
                if (parentTextList.size < childTextList.size) {
                    return false
                }

                for (childWord in childTextList) {
                    var isChildWordInParentText = false
                    // The search for each child word resumes after the parent word that matched
                    // the previous one. Child words must therefore appear in the same order, and a
                    // parent word is never matched twice. Skipped parent words are never
                    // revisited.
                    for (i in currentParentIndex until parentTextList.size) {
                        currentParentIndex++
                        if (isSimilarText(childWord, parentTextList[i])) {
                            isChildWordInParentText = true
                            break
                        }
                    }
                    if (!isChildWordInParentText) {
                        return false
                    }
                }

                return true
            }

            return false
        }

        /**
         * Object is interactive when it is either:
         * 1. Clickable
         * 2. Long clickable
         * 3. performs a click or long click action
         * 4. performs a custom action (can be long click)
         */
        fun hasInteractiveAction(rule: AxeRule, axeView: AxeView): Boolean {
            val isInteractive = axeView.isClickable ||
                    axeView.isLongClickable ||
                    axeView.actions.hasAction(AxeAction.CLICK) ||
                    axeView.actions.hasAction(AxeAction.LONG_CLICK)

            val hasCustomAction = axeView.actions.hasAction(AxeAction.CUSTOM_ACTION)

            // Both flags are recorded on the rule on every call, before the combined result is
            // returned.
            rule.propCollector("isActive", isInteractive)
            rule.propCollector("hasCustomAction", hasCustomAction)

            return isInteractive || hasCustomAction
        }
    }
}
