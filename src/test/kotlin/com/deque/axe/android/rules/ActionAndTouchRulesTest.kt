/*
 * Runs whole scans of small hand-built node trees and checks the status each rule gives each view,
 * covering the action, nesting, check box, title, orientation and touch-target rules. Each test
 * lists nodes with scanData under rootNode(), runs them through AxeRunner with a default AxeConf,
 * and reads statuses(ruleId, viewId), where an empty list means the rule gave that view no result.
 * control() builds the clickable, focusable nodes most screens need, and touchScreen() is one
 * layout shared by the two touch tests. axeRun() assembles Axe by hand so that a test can supply
 * an instrumentation provider and change the rule configuration.
 */
package com.deque.axe.android.rules

import com.deque.axe.android.Axe
import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeContext
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.AxeScanData
import com.deque.axe.android.AxeViewImpl
import com.deque.axe.android.InstrumentationProvider
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.BUTTON
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole.IMAGE_BUTTON
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.config.RuleRunnerConfigImpl
import com.deque.axe.android.rect
import com.deque.axe.android.root
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.state.ScanStateManagerImpl
import com.deque.axe.android.statuses
import com.deque.axe.android.wrappers.AxeRect
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ActionAndTouchRulesTest {
    @Test
    fun `InaccessibleAction passes focusable controls and fails hidden or unfocusable ones`() {
        // "hidden" is built like "save" except that it is not important for accessibility, so that
        // flag alone turns PASS into FAIL. "tile" is a clickable group with no text of its own,
        // and its only child is an image with no text or content description.
        val result = AxeRunner(scanData(
            rootNode(),
            control("save", rect(20, 20, 220, 120), text = "Save"),
            control("hidden", rect(20, 200, 220, 300), text = "Hidden").copy(isImportantForAccessibility = false),
            control("tile", rect(20, 400, 220, 500), role = AndroidElementRole.VIEW_GROUP),
            AxeNodeInfo(id = "icon", parentId = "tile", role = AndroidElementRole.IMAGE, boundsInScreen = rect(40, 420, 80, 460)),
            AxeNodeInfo(id = "label", parentId = "root", text = "Hello", boundsInScreen = rect(20, 600, 220, 640)),
        ), AxeConf()).run()!!

        assertEquals(listOf("PASS"), result.statuses("InaccessibleAction", "save"))
        assertEquals(listOf("FAIL"), result.statuses("InaccessibleAction", "hidden"))
        assertEquals(listOf("FAIL"), result.statuses("InaccessibleAction", "tile"))
        // The plain text label is built without the click and focus flags that control() sets, and
        // it gets no InaccessibleAction result at all.
        assertEquals(emptyList<String>(), result.statuses("InaccessibleAction", "label"))
    }

    @Test
    fun `nested clickable and focusable controls fail, items of a focusable list do not`() {
        // Two containers hold clickable children: a clickable card, and a focusable scroll view
        // that has a scroll action and a content description. Only the card's child is expected to
        // fail.
        val result = AxeRunner(scanData(
            rootNode(),
            control("card", rect(0, 0, 400, 300), role = AndroidElementRole.VIEW_GROUP),
            AxeNodeInfo(id = "title", parentId = "card", text = "Offer", boundsInScreen = rect(20, 20, 380, 80)),
            control("buy", rect(20, 150, 380, 250), text = "Buy", parentId = "card"),
            AxeNodeInfo(
                id = "list", parentId = "root", role = AndroidElementRole.SCROLL_VIEW, contentDescription = "Results",
                isFocusable = true, actionList = listOf(AxeAction.SCROLL_FORWARD), boundsInScreen = rect(0, 300, 400, 800),
            ),
            control("row", rect(0, 300, 400, 400), text = "Row 1", parentId = "list"),
        ), AxeConf()).run()!!

        assertEquals(listOf("FAIL"), result.statuses("NestedActiveControl", "buy"))
        // flatMap joins each view's statuses, so one extra or missing result for either view
        // changes the list and fails the assertion.
        assertEquals(listOf("PASS", "PASS"), listOf("card", "row").flatMap { result.statuses("NestedActiveControl", it) })
        assertEquals(listOf("FAIL"), result.statuses("NestedFocusableElement", "buy"))
        assertEquals(
            listOf("PASS", "PASS", "PASS"),
            listOf("card", "list", "row").flatMap { result.statuses("NestedFocusableElement", it) },
        )
        // single() also asserts that "buy" produces the only NestedFocusableElement FAIL in the
        // whole result, and that its "Focusable Ancestor ID" property names the card rather than
        // the root.
        assertEquals("card", result.axeRuleResults.single { it.ruleId == "NestedFocusableElement" && it.status == "FAIL" }
            .props!!["Focusable Ancestor ID"])
    }

    @Test
    fun `CheckBoxName passes a named check box and one named by its focusable row`() {
        // control() leaves isCheckable unset, so the check box is copied with it turned on. "wifi"
        // sits inside a clickable, focusable row that has no text of its own.
        val result = AxeRunner(scanData(
            rootNode(),
            control("remember", rect(20, 20, 220, 120), text = "Remember me", role = AndroidElementRole.CHECK_BOX)
                .copy(isCheckable = true),
            control("wifiRow", rect(0, 200, 400, 300), role = AndroidElementRole.VIEW_GROUP),
            AxeNodeInfo(
                id = "wifi", parentId = "wifiRow", text = "Wi-Fi", role = AndroidElementRole.CHECK_BOX, isCheckable = true,
                boundsInScreen = rect(20, 220, 380, 280),
            ),
        ), AxeConf()).run()!!

        assertEquals(listOf("PASS"), result.statuses("CheckBoxName", "remember"))
        assertEquals(listOf("PASS"), result.statuses("CheckBoxName", "wifi"))
    }

    @Test
    fun `ScreenTitle checks the root's window title`() {
        val titled = AxeRunner(scanData(rootNode(), control("save", rect(20, 20, 220, 120), text = "Save")), AxeConf()).run()!!
        // A window title made only of a space is expected to FAIL, so a blank title counts as
        // missing.
        val untitled = AxeRunner(scanData(rootNode(windowTitle = " ")), AxeConf()).run()!!

        assertEquals(listOf("PASS"), titled.statuses("ScreenTitle", "root"))
        // ScreenTitle reports only on the root. Other views get no entry, even on a titled screen.
        assertEquals(emptyList<String>(), titled.statuses("ScreenTitle", "save"))
        assertEquals(listOf("FAIL"), untitled.statuses("ScreenTitle", "root"))
    }

    @Test
    fun `ScreenOrientation answers from the instrumentation provider, once, on the root`() {
        // The same scan data is reused for four runs. Only the provider's answer and the rule
        // configuration change between them.
        val data = scanData(rootNode(), control("save", rect(20, 20, 220, 120), text = "Save"))

        assertEquals(listOf("PASS"), axeRun(data, canRotate = true).statuses("ScreenOrientation", "root"))
        assertEquals(listOf("FAIL"), axeRun(data, canRotate = false).statuses("ScreenOrientation", "root"))
        // Putting SCREEN_ORIENTATION in ignoredRules removes the rule's result entirely, rather
        // than producing a PASS.
        assertEquals(emptyList<String>(), axeRun(data, canRotate = true) { ignoredRules += AxeRuleName.SCREEN_ORIENTATION }
            .statuses("ScreenOrientation", "root"))
        // A plain AxeRunner run yields no ScreenOrientation result, so the rule only answers when
        // Axe is given a provider, as in axeRun.
        assertEquals(0, AxeRunner(data, AxeConf()).run()!!.axeRuleResults.count { it.ruleId == "ScreenOrientation" })
    }

    @Test
    fun `TouchSizeWcag measures clickable views and seek controls in dp`() {
        // At 2 px per dp, "big" is 100x100 px, or 50 dp, and passes. "ok" and "a" are both 20 dp,
        // but the text button gets INCOMPLETE and the image button gets FAIL. "c" is drawn from y
        // 320 to 360 inside a list that ends at 350, so it is only INCOMPLETE. The slider is
        // 180x20 dp and fails on its height.
        val result = AxeRunner(touchScreen(), AxeConf()).run()!!

        assertEquals(
            listOf("PASS", "INCOMPLETE", "FAIL", "INCOMPLETE", "FAIL"),
            listOf("big", "ok", "a", "c", "slider").flatMap { result.statuses("TouchSizeWcag", it) },
        )
        // The list has scroll actions but no click action, and it is not measured.
        assertEquals(emptyList<String>(), result.statuses("TouchSizeWcag", "list"))
    }

    @Test
    fun `TouchTargetSpacing fails crowded targets, needs review off screen, and tests a slider's band`() {
        // "a" ends at x 60 where "b" begins, so the two touch and "a" fails. "ok" starts 80 px, or
        // 40 dp, to the right of "big" and passes. "e" starts at y 540, exactly on the slider's
        // bottom edge, and the slider fails.
        val result = AxeRunner(touchScreen(), AxeConf()).run()!!

        assertEquals(
            listOf("FAIL", "INCOMPLETE", "FAIL", "PASS"),
            listOf("a", "c", "slider", "ok").flatMap { result.statuses("TouchTargetSpacing", it) },
        )
    }

    /**
     * At 2 pixels per dp: a 50dp button, a 20dp text button, two 20dp image buttons side by side,
     * the same pair in a list that cuts them off, and a 20dp tall slider with an image button on
     * its band.
     */
    private fun touchScreen() = scanData(
        rootNode(),
        control("big", rect(20, 20, 120, 120), text = "Save"),
        control("ok", rect(200, 20, 240, 60), text = "OK"),
        control("a", rect(20, 200, 60, 240), role = IMAGE_BUTTON),
        control("b", rect(60, 200, 100, 240), role = IMAGE_BUTTON),
        AxeNodeInfo(
            id = "list", parentId = "root", role = AndroidElementRole.LIST, boundsInScreen = rect(0, 300, 400, 350),
            actionList = listOf(AxeAction.SCROLL_FORWARD, AxeAction.SCROLL_DOWN),
        ),
        control("c", rect(20, 320, 60, 360), role = IMAGE_BUTTON, parentId = "list"),
        control("d", rect(60, 320, 100, 360), role = IMAGE_BUTTON, parentId = "list"),
        AxeNodeInfo(
            id = "slider", parentId = "root", role = AndroidElementRole.SEEK_CONTROL, boundsInScreen = rect(20, 500, 380, 540),
            actionList = listOf(AxeAction.SET_PROGRESS),
        ),
        control("e", rect(20, 540, 60, 580), role = IMAGE_BUTTON),
    )

    /**
     * Sets only the click and focus flags and a CLICK action, leaving every other AxeNodeInfo
     * field at its default. Tests that need more flags, such as isCheckable or
     * isImportantForAccessibility, use copy().
     */
    private fun control(id: String, bounds: AxeRect, text: String? = null, role: AndroidElementRole = BUTTON, parentId: String = "root") =
        AxeNodeInfo(
            id = id, parentId = parentId, text = text, role = role, isClickable = true, isFocusable = true,
            actionList = listOf(AxeAction.CLICK), boundsInScreen = bounds,
        )

    /** Runs [Axe] the way AxeRunner does, with an instrumentation provider and a configurable rule set. */
    private fun axeRun(data: AxeScanData, canRotate: Boolean, configure: RuleRunnerConfigImpl.() -> Unit = {}): AxeResult {
        // The one AxeConf is shared by the rule configuration and by Axe, so both see the same
        // settings.
        val conf = AxeConf()
        // configure() runs after axeConf is assigned, so a test's lambda, such as one adding to
        // ignoredRules, acts on a fully set-up config.
        val config = RuleRunnerConfigImpl().apply { axeConf = conf; configure() }
        val state = ScanStateManagerImpl(data.device.apiLevel, data.mlKitData)
        // The full node hierarchy is registered with the same state manager that the root view
        // receives below.
        state.hierarchyReference.setAxeNodeHierarchy(data.axeNodeInfoHierarchy)
        val root = AxeViewImpl(axeNodeInfo = data.axeNodeInfoHierarchy.root, stateManager = state, ruleRunnerConfig = config)
        // This provider answers only the rotation question, with the value the test passes in.
        val provider = object : InstrumentationProvider<Unit> { override fun checkCanRotateScreen() = canRotate }
        // The run starts from an AxeContext built on the root view and the scan's device, with
        // null as its third argument.
        return Axe(conf, provider, config).run(AxeContext(root, data.device, null))!!
    }
}
