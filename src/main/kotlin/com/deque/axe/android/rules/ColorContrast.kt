package com.deque.axe.android.rules

import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeRule
import com.deque.axe.android.AxeView
import com.deque.axe.android.BufferedAxeImage
import com.deque.axe.android.RunRuleResult
import com.deque.axe.android.colorcontrast.AxeColor
import com.deque.axe.android.colorcontrast.AxeImage
import com.deque.axe.android.colorcontrast.ColorContrastResult
import com.deque.axe.android.colorcontrast.ColorPair
import com.deque.axe.android.colorcontrast.ColorPairEvaluator
import com.deque.axe.android.colorcontrast.ImageRegionSamples
import com.deque.axe.android.constants.AxeCategory
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.constants.AxeSuccessCriteria
import com.deque.axe.android.constants.AxeWcagStandard
import com.deque.axe.android.utils.GeometryUtils
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.AxeRectImpl
import kotlin.math.max
import kotlin.math.min

/**
 * The rule checks the contrast between text and its background, sampled from the screenshot.
 * The view's bounds, cut to the screenshot, give the colours; their best pair must reach 4.5:1, or
 * 3:1 for large text. Text counts as large when its tallest line of text-coloured rows is at least
 * 18dp high, which only glyphs of 18sp or more reach; boldness cannot be seen.
 */
class ColorContrast : AxeRule(AxeWcagStandard.WCAG_2AA.getText(), AxeCategory.COLOR.getText(), AxeSuccessCriteria.WCAG_143.getText(), AxeImpact.SERIOUS.getValue(),
    "Text should have a contrast ratio of at least 4.5:1 with its background, or 3:1 for large text.", false) {

    private var screenshot: AxeImage? = null

    /**
     * The screenshot's bounds; only a [BufferedAxeImage] knows them, otherwise the device's screen.
     */
    private var frame: AxeRect? = null

    private var dpi = 0f

    override fun setup(axeContext: AxeContext) {
        screenshot = axeContext.screenshot
        frame = (screenshot as? BufferedAxeImage)?.frame()
            ?: axeContext.axeDevice?.let { AxeRectImpl(0, it.screenWidth, 0, it.screenHeight) }
        dpi = axeContext.axeDevice?.dpi ?: 0f
    }

    /**
     * Views that show text, unless disabled: WCAG exempts inactive controls.
     */
    override fun isApplicable(axeView: AxeView): Boolean {
        return !axeView.text.isNullOrBlank() && axeView.isEnabled
    }

    override fun runRule(axeView: AxeView): RunRuleResult {
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty())
            return result
        val image = screenshot
        val frame = frame
        if (image == null || frame == null) {
            return RunRuleResult("INCOMPLETE", "Needs review. No screenshot was captured, so the contrast of this text could not be measured.")
        }
        val bounds = axeView.boundsInScreen
        // Points outside the screenshot are never read.
        val region = AxeRectImpl(max(bounds.left, frame.left), min(bounds.right, frame.right),
            max(bounds.top, frame.top), min(bounds.bottom, frame.bottom))
        if (region.width() <= 0 || region.height() <= 0) {
            return RunRuleResult("INCOMPLETE", "Needs review. This text lies outside the screenshot, so its contrast could not be measured.")
        }
        val samples = ImageRegionSamples(image, region)
        val evaluator = ColorPairEvaluator()
        samples.backgroundColors.forEach { background ->
            samples.textColors.forEach { text -> evaluator.addPair(ColorPair(text, background)) }
        }
        propCollector("confidence", evaluator.level.name)
        val foreground = evaluator.getForeground()
        val background = evaluator.getBackground()
        propCollector("foreground", foreground?.toHex())
        propCollector("background", background?.toHex())
        if (foreground == null || background == null || evaluator.level == ColorContrastResult.ContrastLevel.LOW) {
            return RunRuleResult("INCOMPLETE", "Needs review. The text and background colours could not be told apart with confidence in the screenshot. Please verify that the text has a contrast ratio of at least 4.5:1 with its background, or 3:1 for large text.")
        }
        val ratio = foreground.contrast(background)
        // Cut, not rounded, to two decimals, so a failing 4.499 never shows as 4.5.
        propCollector("contrastRatio", (ratio * 100).toInt() / 100.0)
        val textHeight = propCollector("textHeightDp", if (dpi > 0) GeometryUtils.divideAndRound(textHeight(samples, foreground), dpi) else 0)
        val required = propCollector("requiredContrastRatio", if (textHeight >= LARGE_TEXT_DP) 3.0 else 4.5)
        return if (ratio >= required) {
            RunRuleResult("PASS", "The text has a contrast ratio of at least 4.5:1 with its background, or 3:1 as large text.")
        } else {
            RunRuleResult("FAIL", "Text should have a contrast ratio of at least 4.5:1 with its background, or 3:1 for large text. Make the text or its background darker or lighter.")
        }
    }

    /**
     * The height in pixels of one line of text: the most consecutive rows of the region that hold
     * the text colour.
     */
    private fun textHeight(samples: ImageRegionSamples, textColor: AxeColor): Int {
        val region = samples.bounds
        var tallest = 0
        var rows = 0
        for (y in region.top until region.bottom) {
            val hasText = (region.left until region.right).any { samples.image.pixel(it, y).isAlmostVisiblySameColor(textColor) }
            rows = if (hasText) rows + 1 else 0
            tallest = max(tallest, rows)
        }
        return tallest
    }

    private companion object {
        const val LARGE_TEXT_DP = 18
    }
}
