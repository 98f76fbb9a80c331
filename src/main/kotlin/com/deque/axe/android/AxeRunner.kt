/*
 * Scans one captured screen from AxeScanData without a live device. It builds a rule configuration
 * with experimental rules removed, turns the capture's node map into a root view and context, and
 * hands them to Axe. No instrumentation provider is given, so the orientation step sees
 * screenCanRotate as null.
 */
package com.deque.axe.android

import com.deque.axe.android.colorcontrast.AxeImage
import com.deque.axe.android.config.RuleRunnerConfigImpl
import com.deque.axe.android.state.ScanStateManagerImpl

class AxeRunner(
    private val axeScanData: AxeScanData,
    axeConf: AxeConf
) {
    private val ruleRunnerConfig = RuleRunnerConfigImpl().apply {
        this.axeConf = axeConf

        // Removing through the key view drops the matching rules from the map, so experimental
        // rules are never set up or run.
        this.axeRuleClasses.keys.removeIf { it.isExperimental }
    }
    private val axe = Axe(
        axeConf = axeConf,
        instrumentationProvider = null,
        ruleRunnerConfig = ruleRunnerConfig
    )

    private val axeDevice: AxeDevice = axeScanData.device

    fun run(): AxeResult? {
        // A capture without a screenshot scans as run(null) does.
        val image: AxeImage? = axeScanData.screenshot?.let { BufferedAxeImage(base64Image = it) }
        return evaluateNodeInfo(
            axeScanData.axeNodeInfoHierarchy,
            image
        )
    }

    fun run(screenshot: AxeImage?): AxeResult? {
        return evaluateNodeInfo(
            axeScanData.axeNodeInfoHierarchy,
            screenshot
        )
    }

    private fun evaluateNodeInfo(
        axeNodeInfoHierarchy: Map<String, AxeNodeInfo>,
        screenshot: AxeImage?
    ): AxeResult? {
        // A new state manager is made for each scan, so no view or node state carries over between
        // runs.
        val stateManager = ScanStateManagerImpl(axeScanData.device.apiLevel, axeScanData.mlKitData)
        // The node map is registered before the root view is built, so hierarchy lookups during
        // the scan can find every node.
        stateManager.hierarchyReference.setAxeNodeHierarchy(axeNodeInfoHierarchy)
        val axeContext = AxeContext(
            axeView = AxeViewImpl(
                axeNodeInfo = axeNodeInfoHierarchy.root,
                stateManager = stateManager,
                ruleRunnerConfig = ruleRunnerConfig
            ),
            axeDevice = axeDevice,
            screenShot = screenshot
        )

        return axe.run(
            axeContext = axeContext,
            sessionId = axeScanData.sessionId
        )
    }
}
