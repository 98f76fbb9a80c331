/*
 * Tests the scan engine on hand-built view trees. It runs built-in rules next to custom rules of
 * two kinds: AxeRule subclasses, which judge one view, and ActiveView subclasses, which collect
 * props first and judge them later. The run helper sets the AxeConf on a RuleRunnerConfigImpl,
 * loads the node hierarchy into a ScanStateManagerImpl, builds the root AxeViewImpl with both and
 * calls Axe.run. Each test then reads the status given per rule and view id. Other tests cover
 * ignoring rules, the rule registry and leaving out a branch that a sibling covers.
 */
package com.deque.axe.android

import com.deque.axe.android.accessibilitynodeutils.AndroidElementRole
import com.deque.axe.android.config.HierarchyType
import com.deque.axe.android.config.RuleRunnerConfig
import com.deque.axe.android.config.RuleRunnerConfigImpl
import com.deque.axe.android.rules.AxeRuleName
import com.deque.axe.android.rules.CheckBoxName
import com.deque.axe.android.rules.base.ActiveView
import com.deque.axe.android.state.ScanStateManagerImpl
import com.deque.axe.android.wrappers.AxeProps
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** A custom view rule: a view passes when it has text. */
class HasText : AxeRule("Best Practice", "Custom", "", 2, "Views should show text.", false) {
    override fun runRule(axeView: AxeView): RunRuleResult {
        // The base rule runs first; a non-empty status means it has already settled the view, and
        // that answer is returned as is.
        val result = super.runRule(axeView)
        if (result.status.isNotEmpty()) return result
        // The status rests only on what propCollector returns for the view's text: non-null passes
        // and null fails.
        return RunRuleResult(if (propCollector("text", axeView.text) != null) "PASS" else "FAIL", summary)
    }
}

/** A custom props rule: a clickable view needs a content description. */
class DescribedActiveView : ActiveView("Best Practice", 3, "Clickable views should be described.", false) {
    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        // The super call keeps the base ActiveView props; described adds whether a content
        // description is set, for runRule(AxeProps) to judge later.
        super.collectProps(axeView, axeProps)
        axeProps["described"] = axeView.contentDescription != null
    }

    /**
     * Only a prop of exactly true passes, so a missing or non-Boolean value reads as FAIL.
     */
    override fun runRule(axeProps: AxeProps) = RunRuleResult(if (axeProps["described"] == true) "PASS" else "FAIL", summary)
}

/** A custom rule that breaks on every view. */
class BrokenRule : AxeRule("Best Practice", "Custom", "", 1, "Breaks.", false) {
    /**
     * Throws on every view; the first test expects Axe to print this error to System.err and still
     * return a result for the other rules.
     */
    override fun runRule(axeView: AxeView): RunRuleResult = throw IllegalStateException("broken")
}

class AxeEngineTest {
    /**
     * A clickable, focusable, checkable checkbox under root with no text or content description,
     * 100 px square at left 20 and the given top.
     */
    private fun checkBox(id: String, top: Int, resourceName: String? = null) = AxeNodeInfo(
        id = id, parentId = "root", className = "android.widget.CheckBox", viewIdResourceName = resourceName,
        role = AndroidElementRole.CHECK_BOX, isClickable = true, isFocusable = true, isCheckable = true,
        boundsInScreen = rect(20, top, 120, top + 100),
    )

    /** Builds the view tree of [data] the way AxeRunner does and runs Axe on it directly. */
    private fun run(data: AxeScanData, conf: AxeConf, config: RuleRunnerConfigImpl = RuleRunnerConfigImpl()): AxeResult? {
        config.axeConf = conf
        val state = ScanStateManagerImpl(data.device.apiLevel, data.mlKitData)
        // The node hierarchy goes into the state manager that the root AxeViewImpl is then built
        // with.
        state.hierarchyReference.setAxeNodeHierarchy(data.axeNodeInfoHierarchy)
        val root = AxeViewImpl(axeNodeInfo = data.axeNodeInfoHierarchy.root, stateManager = state, ruleRunnerConfig = config)
        // The session id passed here is what getSessionId returns on the result.
        return Axe(conf, null, config).run(AxeContext(root, data.device, null), "test", "session-1")
    }

    @Test
    fun `Axe runs built-in and custom rules of both styles, survives a broken rule and labels the result`() {
        // The checkbox has no text or description, while the Save button has both.
        val data = scanData(
            rootNode(),
            checkBox("box", 40),
            AxeNodeInfo(
                id = "save", parentId = "root", className = "android.widget.Button", text = "Save", contentDescription = "Save",
                role = AndroidElementRole.BUTTON, isClickable = true, boundsInScreen = rect(20, 300, 220, 400),
            ),
        )
        // Custom rules are added as classes; the assertion on conf.rules shows that each one ends
        // up keyed by its simple class name.
        val conf = AxeConf().apply { customRules += listOf(BrokenRule::class.java, HasText::class.java, DescribedActiveView::class.java) }
        val err = ByteArrayOutputStream()
        val console = System.err
        // Autoflush is on, so every error Axe prints reaches the buffer before it is read.
        System.setErr(PrintStream(err, true))
        // scanName and tags are set on Axe itself rather than on one result, so they are shared by
        // every scan until reset.
        Axe.scanName = "Checkout"
        Axe.tags = setOf("smoke")
        val result = try {
            run(data, conf)!!
        } finally {
            // The finally block restores stderr and the shared scanName and tags even if run
            // throws, so later tests see the defaults.
            System.setErr(console)
            Axe.scanName = ""
            Axe.tags = emptySet()
        }

        // box fails both the built-in CheckBoxName rule and the custom rules, because it has
        // neither text nor a description.
        assertEquals(listOf("FAIL"), result.statuses("CheckBoxName", "box"))
        assertEquals(listOf("FAIL"), result.statuses("HasText", "box"))
        assertEquals(listOf("PASS"), result.statuses("HasText", "save"))
        assertEquals(listOf("FAIL"), result.statuses("DescribedActiveView", "box"))
        assertEquals(listOf("PASS"), result.statuses("DescribedActiveView", "save"))
        // root is not clickable and gets no DescribedActiveView result at all, not even a FAIL.
        assertEquals(emptyList<String>(), result.statuses("DescribedActiveView", "root"))
        // The run still returned a result above, even though BrokenRule threw on each view.
        assertTrue(err.toString().contains("rule: BrokenRule on view id: null, error: java.lang.IllegalStateException: broken"), err.toString())
        assertTrue(conf.rules.keys.containsAll(listOf("CheckBoxName", "HasText", "DescribedActiveView", "BrokenRule")))
        assertEquals("Checkout", result.scanName)
        assertEquals(setOf("smoke"), result.tags)
        assertEquals("session-1", result.getSessionId())
    }

    @Test
    fun `rules ignored for the whole scan or by resource name answer IGNORED on those views`() {
        // ignoredRules drops a rule for every view in the scan, while ignoreByViewIdResourceName
        // drops rules on matching views only.
        val config = RuleRunnerConfigImpl().apply {
            ignoredRules += AxeRuleName.TOUCH_TARGET_SPACING
            // The key is the short name quiet; the node itself carries com.example.app:id/quiet.
            ignoreByViewIdResourceName["quiet"] = hashSetOf(AxeRuleName.CHECK_BOX_NAME)
        }
        val data = scanData(rootNode(), checkBox("loud", 40, "com.example.app:id/loud"), checkBox("quiet", 300, "com.example.app:id/quiet"))

        val result = run(data, AxeConf(), config)!!

        assertEquals(listOf("FAIL"), result.statuses("CheckBoxName", "loud"))
        assertEquals(listOf("IGNORED"), result.statuses("CheckBoxName", "quiet"))
        // "loud" was checked first; the IGNORED result still carries the rule's own description.
        assertEquals(CheckBoxName().summary, result.axeRuleResults.single { it.ruleId == "CheckBoxName" && it.axeViewId == "quiet" }.ruleSummary)
        // Exactly two rows come back for TouchTargetSpacing, one per checkbox, and both are
        // IGNORED.
        assertEquals(listOf("IGNORED", "IGNORED"), result.axeRuleResults.filter { it.ruleId == "TouchTargetSpacing" }.map { it.status })
    }

    @Test
    fun `the legacy registry instantiates every registered rule and leaves out ScreenOrientation for node trees only`() {
        val conf = AxeConf().apply { customRules += DescribedActiveView::class.java }

        // For an accessibility-node tree, the registry leaves out ScreenOrientation and
        // NestedFocusableElement and adds the custom rule.
        val rules = RuleRunnerConfig(conf).getRuleInstances(HierarchyType.ACCESSIBILITY_NODE_INFO_HIERARCHY)

        val expected = AxeRuleName.entries.map { it.className }.toSet() - "ScreenOrientation" - "NestedFocusableElement" + "DescribedActiveView"
        assertEquals(expected, rules.map { it.id }.toSet())
        // Building the instances also fills conf.rules with the same ids.
        assertEquals(expected, conf.rules.keys)
        // A View hierarchy keeps ScreenOrientation.
        val viewRules = RuleRunnerConfig(AxeConf()).getRuleInstances(HierarchyType.VIEW_HIERARCHY)
        assertTrue("ScreenOrientation" in viewRules.map { it.id })
    }

    @Test
    fun `views in a branch that a sibling covers are not scanned`() {
        // The capture marks the views a screen reader reaches; "old" lies under "dialog", which covers it.
        fun layout(id: String, top: Int, trimmed: Boolean) = AxeNodeInfo(
            id = id, parentId = "root", className = "android.widget.FrameLayout", isInTrimmedTree = trimmed,
            boundsInScreen = rect(0, top, 400, top + 400),
        )
        // Reuses the checkbox shape but moves it under another parent and sets its trimmed flag.
        fun child(id: String, parent: String, top: Int, trimmed: Boolean) =
            checkBox(id, top).copy(parentId = parent, isInTrimmedTree = trimmed)
        // dialog and old have the same bounds (0, 0, 400, 400), and only dialog's branch is marked
        // trimmed. footer is unmarked as well but lies below at top 400, and is still expected to
        // be scanned.
        val data = scanData(
            rootNode().copy(isInTrimmedTree = true),
            layout("dialog", 0, true), child("dialogBox", "dialog", 40, true),
            layout("old", 0, false), child("oldBox", "old", 40, false),
            layout("footer", 400, false), child("footerBox", "footer", 440, false),
        )
        val conf = AxeConf().apply { customRules += HasText::class.java }

        val result = AxeRunner(data, conf).run()!!

        // HasText answers on every view it is run on, so its view ids show exactly which views
        // were scanned.
        val scanned = result.axeRuleResults.filter { it.ruleId == "HasText" }.map { it.axeViewId }.toSet()
        assertEquals(setOf("root", "dialog", "dialogBox", "footer", "footerBox"), scanned)
    }
}
