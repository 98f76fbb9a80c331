/*
 * Decides whether a node's text is announced, using focus checks from AccessibilityFocusUtil and
 * label lookups from AxeViewHierarchyReference. isTextAccessible tries its checks in order and the
 * first that applies decides: empty text fails, a focusable node passes unless a dissimilar
 * content description replaces it, and otherwise labels and ancestor text are tried.
 */
package com.deque.axe.android.accessibilitynodeutils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.AccessibilityFocusUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.utils.FocusableTextUtil

class FocusableTextUtilImpl(
    private val accessibilityFocusUtil: AccessibilityFocusUtil,
    private val hierarchyReference: AxeViewHierarchyReference,
) : FocusableTextUtil {
    override fun isTextAccessible(
        axeNodeInfo: AxeNodeInfo,
        ancestorAnnouncedText: String?,
    ): Boolean {
        if (axeNodeInfo.text.isNullOrEmpty()) {
            return false
        }

        val accessibilityFocusable = accessibilityFocusUtil.isAccessibilityFocusable(axeNodeInfo)

        // A focusable node whose content description differs from its text does not announce the text.
        if (accessibilityFocusable
            && !axeNodeInfo.contentDescription.isNullOrEmpty()
            && !RuleUtil.isSimilarText(axeNodeInfo.text, axeNodeInfo.contentDescription)
        ) {
            return false
        }

        if (accessibilityFocusable) {
            return true
        }

        // For a node that is not focusable, the text still counts if the view it labels is
        // actionable and that view's content description contains the text, ignoring case.
        val labelFor = hierarchyReference.getLabelFor(axeNodeInfo)
        if (labelFor != null
            && accessibilityFocusUtil.isActionableForAccessibility(labelFor)
            && !labelFor.contentDescription.isNullOrEmpty()
            && axeNodeInfo.text?.let { text ->
                labelFor.contentDescription?.contains(text, true)
            } == true
        ) {
            return true
        }

        return isTextFocusableWithSpeakingTextAncestor(axeNodeInfo, ancestorAnnouncedText)
    }

    private fun isTextFocusableWithSpeakingTextAncestor(
        axeNodeInfo: AxeNodeInfo,
        ancestorAnnouncedText: String?
    ): Boolean {
        // A null or empty string on either side gives false without calling
        // RuleUtil.matchesAllWords.
        return if (!axeNodeInfo.text.isNullOrEmpty() && !ancestorAnnouncedText.isNullOrEmpty()) {
            RuleUtil.matchesAllWords(axeNodeInfo.text, ancestorAnnouncedText)
        } else {
            false
        }
    }
}
