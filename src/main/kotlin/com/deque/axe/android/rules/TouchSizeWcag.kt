/*
 * Measures interactive views against a 44dp minimum on both sides. setup stores the device dpi
 * before any view is checked. isApplicable picks clickable views and user-adjustable seek controls
 * and records both flags as props. runRule converts the screen bounds to dp with that dpi. For a
 * view under 44dp, it chooses between needing review and failing from the recognised and recursive
 * text, the role and whether the view is off screen.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.accessibilitynodeutils.isImageView
import com.deque.axe.android.accessibilitynodeutils.isProgressBar
import com.deque.axe.android.accessibilitynodeutils.isUserInteractableSeekControl
import com.deque.axe.android.accessibilitynodeutils.isViewGroup
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.rules.utils.RuleUtil
import com.deque.axe.android.utils.GeometryUtils

/**
 * Rule for the 44dp minimum touch target size check. It applies to the same views as
 * TouchTargetSpacing: clickable views and seek controls that users can adjust.
 */
class TouchSizeWcag : AxeRule(AxeWcagStandard.WCAG_21AAA.getText(), AxeCategory.KEYBOARD.getText(), AxeSuccessCriteria.WCAG_255.getText(), AxeImpact.MODERATE.getValue(),
    "Both the height and width of an interactive element should be at least 44dp.", false) {

    /**
     * Stays 0 when the context has no device.
     */
    private var dpi = 0f

    override fun setup(axeContext: AxeContext) {
        // This is read once per context, and runRule divides by this value, so setup has to run
        // before any view is checked.
        dpi = axeContext.axeDevice?.dpi ?: 0f
    }

    override fun isApplicable(axeView: AxeView): Boolean {
        val isActive = propCollector("isActive", axeView.isClickable)
        // The parent's role is one of the inputs to the seek-control test; it is null when there
        // is no parent view.
        val parentRole = axeView.scanState.hierarchyReference.getParentAxeView(axeView)?.role
        val isApplicableSeekControl = propCollector(
            "isApplicableSeekControl",
            axeView.role.isUserInteractableSeekControl(axeView.isClickable, axeView.actions.hasAction(AxeAction.SET_PROGRESS), parentRole)
        )
        // Either test is enough, but both are evaluated first, so both props are recorded for
        // every view.
        return isActive || isApplicableSeekControl
    }

    /**
     * Passes when both sides are at least 44dp. A smaller view needs review instead of failing when
     * its text differs from what the screenshot shows, or when it is partly scrolled off screen,
     * since its bounds may then not be its real size.
     */
    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        // Pixel sizes are divided by dpi through GeometryUtils.divideAndRound; for example, a
        // height of 88 at dpi 2.0 gives 44, which is enough.
        val heightDp = propCollector("height - density pixels", GeometryUtils.divideAndRound(axeView.boundsInScreen.height(), dpi))
        val widthDp = propCollector("width - density pixels", GeometryUtils.divideAndRound(axeView.boundsInScreen.width(), dpi))
        // Both sides must reach MIN_DP; a view of 44 by 40 does not pass.
        if (heightDp >= MIN_DP && widthDp >= MIN_DP) {
            return RunRuleResult("PASS", "Both the height and width of this interactive element are at least 44dp.")
        }
        val role = axeView.role
        val mlCalculatedText = propCollector("ML Calculated Text", axeView.mlKitIdentifiedTextAndBoundsInScreen.joinToString(" ") { it.text }.trim())
        val recursiveText = propCollector("Recursive Visible Text", axeView.textRecursive.orEmpty())
        val containsInvisibleChildWithText = propCollector("containsInvisibleChildWithText", axeView.calculatedProps.containsInvisibleChildWithText)
        val isOffScreen = propCollector("isOffScreen", axeView.isOffScreen)
        // Review is needed only when the screenshot text differs from the view's recursive text,
        // no invisible child holds text, and the role is not a progress bar, image view or view
        // group.
        val needsReview = RuleUtil.isDissimilarText(mlCalculatedText, recursiveText) && !containsInvisibleChildWithText &&
            !role.isProgressBar() && !role.isImageView() && !role.isViewGroup()
        // Order matters: a text mismatch is reported as needing review before the off-screen
        // check, and only views meeting neither condition fail.
        return when {
            needsReview -> RunRuleResult("INCOMPLETE", "Needs review. This interactive element is either being obscured or is not on the surface. Please verify that both its height and width are at least 44dp.")
            isOffScreen -> RunRuleResult("INCOMPLETE", "Needs review. All or part of this interactive element is not visible on the screen, so its height and width could not be determined. Please verify that both are at least 44dp.")
            else -> RunRuleResult("FAIL", "Both the height and width of an interactive element should be at least 44dp.")
        }
    }

    private companion object {
        const val MIN_DP = 44
    }
}
