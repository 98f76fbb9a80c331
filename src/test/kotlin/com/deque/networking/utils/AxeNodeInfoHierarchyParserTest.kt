package com.deque.networking.utils

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.rect
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.wrappers.TextBoundsInScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class AxeNodeInfoHierarchyParserTest {
    private val folder = File("/storage/emulated/0/Documents/axe-test-data")

    private fun AxeResult.rows() = axeRuleResults.map { listOf(it.ruleId, it.axeViewId, it.status, it.props) }

    @Test
    fun `a stored screen loads back equal and scans as the original does, and stored screens are removed`() {
        val original = scanData(
            rootNode(),
            AxeNodeInfo(
                id = "label", parentId = "root", text = "Remember me", labelForId = "box", role = AndroidElementRole.AXE_TEXT_ONLY_ELEMENT,
                boundsInScreen = rect(20, 40, 220, 90),
            ),
            AxeNodeInfo(
                id = "box", parentId = "root", className = "android.widget.CheckBox", labeledById = "label",
                role = AndroidElementRole.CHECK_BOX, isClickable = true, isFocusable = true, isCheckable = true, isChecked = true,
                actionList = listOf(AxeAction.CLICK, AxeAction.ACCESSIBILITY_FOCUSABLE), boundsInScreen = rect(20, 100, 120, 200),
            ),
            AxeNodeInfo(
                id = "seek", parentId = "root", role = AndroidElementRole.SEEK_CONTROL, actionList = listOf(AxeAction.SET_PROGRESS),
                rangeInfoMin = 0f, rangeInfoMax = 10f, rangeInfoCurrent = 2.5f, boundsInScreen = rect(20, 300, 380, 340),
            ),
            mlKitData = listOf(TextBoundsInScreen(rect(20, 40, 220, 90), "Remember me")),
            sessionId = "session-7",
        )
        val before = folder.listFiles().orEmpty().toSet()

        val parser = AxeNodeInfoHierarchyParser()
        parser.convertToJsonAndStore(original)
        val stored = folder.listFiles().orEmpty().toSet() - before
        val loaded = parser.convertFromJson(stored.single().readText())!!

        assertEquals(original, loaded)
        assertEquals(AxeRunner(original, AxeConf()).run()!!.rows(), AxeRunner(loaded, AxeConf()).run()!!.rows())

        Thread.sleep(2)
        parser.convertToJsonAndStore(loaded)
        val notes = File(folder, "notes.json").apply { writeText("{}") }
        assertEquals(2, (folder.listFiles().orEmpty().toSet() - before - notes).size)
        parser.removeHierarchyJSONs()
        assertEquals(setOf(notes), folder.listFiles().orEmpty().toSet() - before)
        notes.delete()
    }

    @Test
    fun `malformed JSON gives null and logs the parse error`() {
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            assertNull(AxeNodeInfoHierarchyParser().convertFromJson("""{"device": {"dpi": 2.0,"""))
        } finally {
            System.setOut(console)
        }
        assertTrue(out.toString().contains("Error while parsing JSON"), out.toString())
    }
}
