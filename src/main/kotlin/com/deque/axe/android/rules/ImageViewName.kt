/*
 * Decides whether an image view that is important for accessibility has a text alternative. The
 * base class's runRule goes first, and any status it sets ends the check. Otherwise the view's
 * content description, label announcement, recognised text, focusability and ancestor announcement
 * are recorded through propCollector. They are then weighed in a fixed order: a name passes,
 * recognised text fails, and an unnamed image inside an announced focusable ancestor is left for
 * review.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.base.ModifiableViewName

/**
 * The rule checks that an image important for accessibility has a text alternative.
 */
class ImageViewName : ModifiableViewName(AxeWcagStandard.WCAG_2A.getText(), AxeCategory.TEXT_ALTERNATIVES.getText(), AxeSuccessCriteria.WCAG_111.getText(), AxeImpact.CRITICAL.getValue(),
    "Any informative image should have a text alternative available for assistive technologies such as TalkBack.", AndroidElementRole.IMAGE) {

    /**
     * An image that is not important for accessibility is hidden from assistive technology as
     * decorative, so it needs no text alternative.
     */
    override fun isApplicable(axeView: AxeView): Boolean =
        super.isApplicable(axeView) && propCollector("isImportantForAccessibility", axeView.isImportantForAccessibility)

    override fun runRule(axeView: AxeView): RunRuleResult {
        val nameResult = super.runRule(axeView)
        if (nameResult.status.isNotEmpty())
            return nameResult
        val contentDescription = propCollector("contentDescription", axeView.contentDescription)
        // An announcement that comes from a labeling view counts as a name, just as a content
        // description does.
        val labelAnnouncement = propCollector("labelAnnouncement", axeView.speakingText?.labeledByAnnouncement)
        // Text recognised on the screenshot within the image.
        val imageText = propCollector("mlKitText", axeView.mlKitIdentifiedTextAndBoundsInScreen.joinToString(" ") { it.text }.ifEmpty { null })
        // These two are collected before the when, so both appear in the reported props even when
        // an earlier branch decides the result.
        val isAccessibilityFocusable = propCollector("isAccessibilityFocusable", axeView.isAccessibilityFocusable)
        val ancestorAnnouncement = propCollector("AncestorAnnouncement", axeView.ancestorProps?.closestFocusableAncestorAnnouncedText)
        return when {
            // Branch order matters. An image with a content description and recognised text passes
            // here and never reaches the recognised-text failure.
            !contentDescription.isNullOrBlank() || !labelAnnouncement.isNullOrBlank() ->
                RunRuleResult("PASS", "The image has a text alternative.")
            // imageText is null only when the joined recognised text is empty, because ifEmpty
            // turns an empty join into null. Recognised text makes the image fail even inside an
            // announced focusable ancestor, since this branch comes before the INCOMPLETE one.
            imageText != null ->
                RunRuleResult("FAIL", "The image shows text but has no content description, so assistive technologies such as TalkBack cannot convey it. Add a content description.")
            // Inside a named focusable element the image may only decorate it.
            !isAccessibilityFocusable && !ancestorAnnouncement.isNullOrBlank() ->
                RunRuleResult("INCOMPLETE", "The image has no content description and is part of a focusable element that has its own announcement. Check whether the image conveys more than that announcement; if it does, add a content description, otherwise mark it as not important for accessibility.")
            else ->
                RunRuleResult("FAIL", "Any informative image should have a text alternative available for assistive technologies such as TalkBack. Add a content description, or mark a decorative image as not important for accessibility.")
        }
    }
}
