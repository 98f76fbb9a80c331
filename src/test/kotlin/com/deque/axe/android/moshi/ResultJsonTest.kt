/*
 * Tests the JSON form of scan results. scannedResult runs AxeRunner on a small screen and names
 * the scan. The first test writes that result through MoshiConfig, reads it back with
 * AxeResultParser and compares the generic trees Moshi builds from both texts. Other tests cover
 * AxeViewJSON as the JSON form of a view and null on malformed input. The last test shows that
 * addAdapters changes MoshiConfig for every later print and adapter.
 */
package com.deque.axe.android.moshi

import com.deque.axe.android.AxeConf
import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeResult
import com.deque.axe.android.AxeRunner
import com.deque.axe.android.AxeView
import com.deque.axe.android.BufferedAxeImage
import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.accessibilitynodeutils.AxeAction
import com.deque.axe.android.constants.AxeScrollDirection
import com.deque.axe.android.rect
import com.deque.axe.android.rootNode
import com.deque.axe.android.scanData
import com.deque.axe.android.statuses
import com.deque.networking.utils.AxeResultParser
import com.squareup.moshi.ToJson
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A real scan of a small screen: a labelled button and, in a vertical list, a checkbox without a name. */
internal fun scannedResult(): AxeResult = AxeRunner(
    scanData(
        rootNode(),
        AxeNodeInfo(
            id = "button", parentId = "root", className = "android.widget.Button", text = "Save", isClickable = true,
            role = AndroidElementRole.BUTTON, actionList = listOf(AxeAction.CLICK), boundsInScreen = rect(20, 40, 220, 140),
        ),
        AxeNodeInfo(
            id = "list", parentId = "root", className = "android.widget.ListView", boundsInScreen = rect(0, 180, 400, 800),
            actionList = listOf(AxeAction.SCROLL_FORWARD, AxeAction.SCROLL_BACKWARD, AxeAction.SCROLL_DOWN),
        ),
        AxeNodeInfo(
            id = "checkbox", parentId = "list", className = "android.widget.CheckBox", role = AndroidElementRole.CHECK_BOX,
            isClickable = true, isFocusable = true, isCheckable = true, boundsInScreen = rect(20, 200, 120, 300),
        ),
        sessionId = "session-1",
    ),
    AxeConf(),
).run()!!.apply { scanName = "Settings" }

class ResultJsonTest {
    /**
     * Reading as Any gives maps, lists, strings and Doubles, so two JSON texts compare equal
     * whatever their key order or spacing.
     */
    private val tree = MoshiConfig.axeMoshiConfig.moshi.adapter(Any::class.java)

    @Test
    fun `a scanned result is written as JSON and read back whole`() {
        val result = scannedResult()
        val json = MoshiConfig.prettyPrint(result, AxeResult::class.java)

        @Suppress("UNCHECKED_CAST")
        val written = tree.fromJson(json) as Map<String, Map<String, Any>>
        val context = written.getValue("axeContext")
        // Moshi reads every JSON number as a Double here, so the device's apiLevel of 34 compares
        // as 34.0.
        assertEquals(34.0, (context["axeDevice"] as Map<*, *>)["apiLevel"])
        assertTrue((context["screenshot"] as String).isNotEmpty())
        assertTrue(written.getValue("axeConf").getValue("rules").toString().contains("CheckBoxName"))

        // convertFromJson gives null on unreadable input, as the malformed-JSON test shows.
        val back = AxeResultParser().convertFromJson(json)!!
        // Everything written reads back and is written again the same (numbers in props come back as Double).
        assertEquals(written, tree.fromJson(MoshiConfig.print(back, AxeResult::class.java)))
        // print writes the whole result on one line.
        assertFalse(MoshiConfig.print(result, AxeResult::class.java).contains("\n"))
        assertEquals(listOf("FAIL"), back.statuses("CheckBoxName", "checkbox"))
        assertEquals("session-1", back.getSessionId())
        // children[1] is list, the root's second child in the order scanData was given.
        val list = back.axeContext!!.axeView.children[1]
        assertEquals(listOf("checkbox"), list.children.map { it.axeViewId })
        // The checkbox's scroll list holds one vertical entry with the list's bounds, scrollable
        // both ways; the list's actions are SCROLL_FORWARD, SCROLL_BACKWARD and SCROLL_DOWN.
        assertEquals(AxeScrollDirection.ScrollVertical(rect(0, 180, 400, 800), canScrollForward = true, canScrollBackward = true),
            list.children[0].scrollingDirection.scrollList.single())
        // The screenshot comes back as a BufferedAxeImage whose frame is the 400 by 800 screen.
        assertEquals(rect(0, 0, 400, 800), (back.axeContext!!.screenshot as BufferedAxeImage).frame())
    }

    @Test
    fun `a view goes to JSON as AxeViewJSON and comes back through toLocalModel`() {
        val view = scannedResult().axeContext!!.axeView
        val json = AxeViewJSON(view)

        // Printing the AxeViewJSON and printing the view itself must give the same JSON tree.
        assertEquals(tree.fromJson(MoshiConfig.print(json, AxeViewJSON::class.java)), tree.fromJson(MoshiConfig.print(view, AxeView::class.java)))
        // Going through toLocalModel and back must give an equal AxeViewJSON.
        assertEquals(json, AxeViewJSON(json.toLocalModel()))
    }

    @Test
    fun `malformed JSON gives null and logs the parse error`() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The parse error is printed to System.out, which is captured here and restored in
        // finally.
        System.setOut(PrintStream(out, true))
        val parsed = try { AxeResultParser().convertFromJson("{\"axeConf\": [") } finally { System.setOut(stdout) }

        assertNull(parsed)
        assertTrue(out.toString().contains("Error while parsing JSON"))
    }

    private class Marker(val value: Int)

    @Test
    fun `added adapters apply to every later config`() {
        /**
         * With no adapter added yet, Marker is written field by field.
         */
        assertEquals("{\"value\":1}", MoshiConfig.print(Marker(1), Marker::class.java))
        MoshiConfig.addAdapters(setOf(object {
            @ToJson fun toJson(marker: Marker) = "marker ${marker.value}"
        }))

        assertEquals("\"marker 1\"", MoshiConfig.print(Marker(1), Marker::class.java))
        /**
         * axeMoshiConfig, read after the call, picks up the adapter too.
         */
        assertEquals("\"marker 2\"", MoshiConfig.axeMoshiConfig.moshi.adapter(Marker::class.java).toJson(Marker(2)))
    }
}
