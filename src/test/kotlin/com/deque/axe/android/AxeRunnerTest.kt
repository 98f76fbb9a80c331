/*
 * Runs AxeRunner end to end on a captured screen holding a button and an unnamed checkbox. It
 * checks a few rule statuses, then runs the same capture without a screenshot. Only ColorContrast
 * is expected to change in that second run.
 */
package com.deque.axe.android

import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AxeRunnerTest {
    @Test
    fun `a scan of a captured screen runs the rules on its views`() {
        val data = scanData(
            rootNode(),
            AxeNodeInfo(
                id = "button", parentId = "root", className = "android.widget.Button", text = "Save",
                role = AndroidElementRole.BUTTON, isClickable = true, isFocusable = true,
                actionList = listOf(AxeAction.CLICK), boundsInScreen = rect(20, 40, 220, 140),
            ),
            AxeNodeInfo(
                id = "checkbox", parentId = "root", className = "android.widget.CheckBox",
                role = AndroidElementRole.CHECK_BOX, isClickable = true, isFocusable = true, isCheckable = true,
                actionList = listOf(AxeAction.CLICK), boundsInScreen = rect(20, 200, 120, 300),
            ),
        )

        val result = AxeRunner(data, AxeConf()).run()!!

        // The checkbox has no text or description, so CheckBoxName fails.
        assertEquals(listOf("FAIL"), result.statuses("CheckBoxName", "checkbox"))
        // The button's bottom is at 140 and the checkbox's top is at 200, leaving 60 px between
        // the two targets.
        assertEquals(listOf("PASS"), result.statuses("TouchTargetSpacing", "button"))
        assertEquals(listOf("PASS"), result.statuses("TouchTargetSpacing", "checkbox"))

        // A capture without a screenshot: only the colour contrast cannot be measured.
        fun AxeResult.rows(rule: (String?) -> Boolean) = axeRuleResults.filter { rule(it.ruleId) }.map { Triple(it.ruleId, it.axeViewId, it.status) }
        // data.copy replaces only the screenshot, so the tree and the device stay identical.
        val blind = AxeRunner(data.copy(screenshot = null), AxeConf()).run()!!
        assertEquals(listOf("INCOMPLETE"), blind.statuses("ColorContrast", "button"))
        // rows compares rule, view and status triples, so every other rule must answer the same
        // with or without the image.
        assertEquals(result.rows { it != "ColorContrast" }, blind.rows { it != "ColorContrast" })
    }
}
