/*
 * Tests colour contrast at three levels. First, the ColorContrast rule runs through AxeRunner on a
 * white screenshot with strokes drawn inside each text view. Second, ColorPairEvaluator is driven
 * by hand. Third, BufferedAxeImage is checked across a base64 PNG round trip. The first test reads
 * the status and the contrastRatio prop the rule records for each view.
 */
package com.deque.axe.android.colorcontrast

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.BufferedAxeImage
import com.deque.axe.android.colorcontrast.ColorContrastResult.ContrastLevel
import com.deque.axe.android.rect
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.screenshot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Color

class ColorContrastTest {
    private val white = AxeColorImpl.WHITE

    /**
     * enabled = false lets a test show that disabled text gets no ColorContrast result.
     */
    private fun textView(id: String, l: Int, t: Int, r: Int, b: Int, enabled: Boolean = true) = AxeNodeInfo(
        id = id, parentId = "root", className = "android.widget.TextView", text = "Hello", isEnabled = enabled,
        boundsInScreen = rect(l, t, r, b),
    )

    /**
     * Pairs each status with its contrastRatio prop, which is null when no ratio was recorded.
     */
    private fun AxeResult.contrast(id: String) = axeRuleResults
        .filter { it.ruleId == "ColorContrast" && it.axeViewId == id }.map { it.status to it.props?.get("contrastRatio") }

    @Test
    fun `text colours sampled from the screenshot are held to 4_5 to 1, or 3 to 1 when large`() {
        val png = screenshot { image ->
            val g = image.createGraphics()
            fun strokes(rgb: Int, x: Int, y: Int, height: Int) {
                g.color = Color(rgb)
                // Five 4 px strokes 12 px apart: for x = 40 they cover 40 to 92, inside a view
                // running from 20 to 220.
                for (i in 0 until 5) g.fillRect(x + i * 12, y, 4, height)
            }
            strokes(0x222222, 40, 60, 20)
            strokes(0xAAAAAA, 40, 160, 20)
            strokes(0xAAAAAA, 40, 260, 20)
            strokes(0x808080, 320, 720, 50) // 25dp tall, in a view running off the screenshot
        }
        val data = scanData(
            rootNode(), textView("dark", 20, 40, 220, 100), textView("grey", 20, 140, 220, 200),
            textView("disabled", 20, 240, 220, 300, enabled = false), textView("large", 300, 700, 500, 900), screenshot = png,
        )

        val result = AxeRunner(data, AxeConf()).run()!!

        // Normal text needs 4.5:1, so 2.32 fails; large text needs only 3:1, so 3.94 passes
        // although it is under 4.5.
        assertEquals(listOf("PASS" to 15.9), result.contrast("dark"))
        assertEquals(listOf("FAIL" to 2.32), result.contrast("grey"))
        assertEquals(listOf("PASS" to 3.94), result.contrast("large"))
        // The disabled view gets no row at all, not a PASS or a FAIL.
        assertEquals(emptyList<Any>(), result.contrast("disabled"))
        // Called as run(null), the same scan reports dark as INCOMPLETE with no ratio.
        assertEquals(listOf("INCOMPLETE" to null), AxeRunner(data, AxeConf()).run(null)!!.contrast("dark"))
    }

    @Test
    fun `the evaluator keeps the best pair and loses confidence with each distinct pair`() {
        val evaluator = ColorPairEvaluator()
        // A fresh evaluator holds no pair yet.
        assertEquals(ContrastLevel.NONE, evaluator.level)
        evaluator.addPair(ColorPair(AxeColorImpl("#767676"), white))
        evaluator.addPair(ColorPair(AxeColorImpl("#707070"), white))
        // The level stays HIGH after the first two foregrounds, so they count as one pair.
        assertEquals(ContrastLevel.HIGH, evaluator.level)
        evaluator.addPair(ColorPair(AxeColorImpl("#000000"), white))
        assertEquals(ContrastLevel.MID, evaluator.level)
        evaluator.addPair(ColorPair(AxeColorImpl("#FF0000"), white))
        assertEquals(ContrastLevel.LOW, evaluator.level)
        // getForeground still gives the highest-contrast foreground, black, after confidence has
        // fallen to LOW.
        assertEquals(AxeColorImpl("#000000"), evaluator.getForeground())

        // addPair returns the evaluator, so calls chain; two pairs with little or no contrast
        // still drop the level to MID.
        val noContrast = ColorPairEvaluator().addPair(ColorPair(white, white)).addPair(ColorPair(AxeColorImpl("#FAFAFA"), white))
        assertEquals(ContrastLevel.MID, noContrast.level)
    }

    @Test
    fun `a screenshot is encoded again without loss`() {
        val png = screenshot(40, 40) { it.setRGB(10, 10, 0x777777) }
        val copy = BufferedAxeImage(BufferedAxeImage(png).toBase64Png()!!)
        // setRGB took a plain RGB int; the pixel reads back with full alpha, 0xFF777777, after it
        // was decoded, re-encoded by toBase64Png and decoded again.
        assertEquals(AxeColorImpl(0xFF777777.toInt()), copy.pixel(10, 10))
    }
}
