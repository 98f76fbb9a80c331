/*
 * Flags a view when another tracked view covers at least 10% of its area. setHiddenItemFocusList
 * must run first: it rebuilds the companion hashMap from the visible-to-user views, recording each
 * one's type, screen bounds and the ids of its descendants and ancestors. runRule then looks up
 * the view under test and compares it with every other entry that is not the view itself, one of
 * its relatives, or of type NEITHER. Since the map lives in the companion, every instance and
 * subclass reads the same snapshot.
 */
package com.deque.axe.android.rules.base

import androidx.annotation.Keep

import com.deque.axe.android.AxeRuleViewHierarchy
import com.deque.axe.android.AxeView
import com.deque.axe.android.AxeViewHierarchyReference
import com.deque.axe.android.constants.AxeImpact
import com.deque.axe.android.wrappers.AxeProps
import com.deque.axe.android.wrappers.AxeRect
import com.deque.axe.android.wrappers.RunRuleResult

import java.math.BigDecimal
import java.math.RoundingMode

open class HiddenItemFocus : AxeRuleViewHierarchy {

    /**
     * This is the minimum covered share that counts as hidden; 0.10 is a tenth of the view's area.
     */
    private val percentOverlapThreshold: Double = 0.10

    constructor(
        standard: String,
        impact: Int,
        summary: String,
        experimental: Boolean
    ) : super(standard, impact, summary, experimental)

    constructor() : this(
        "Best Practice",
        AxeImpact.SERIOUS.value,
        "",
        true
    )

    @Keep
    companion object {
        @JvmStatic
        val hashMap: HashMap<String, HiddenItemFocusView> = hashMapOf()

        @JvmStatic
        fun setHiddenItemFocusList() {
            // Clearing first keeps views from an earlier hierarchy out of the comparison.
            hashMap.clear()
            AxeViewHierarchyReference.getAllVisibleToUserViews().forEach { (_, axeView) ->
                addToHashMap(axeView)
            }
        }

        private fun addToHashMap(axeView: AxeView) {
            val viewIdName = axeView.viewIdResourceName
            // Views with neither an id name nor a class name are skipped.
            if (viewIdName == null && axeView.className == null) return
            if (viewIdName != null) {
                // Views whose id name contains any of these substrings are left out, so they are
                // neither checked nor counted as covering another view.
                if (viewIdName.contains("axe_overlay_view")) return
                else if (viewIdName.contains("deque_results_button")) return
                else if (viewIdName.contains("result_key_container")) return
                else if (viewIdName.contains("deque_axe_person")) return
                else if (viewIdName.contains("statusBarBackground")) return
                else if (viewIdName.contains("navigationBarBackground")) return

            }
            // Root views are not tracked, so they never count as covering anything, although
            // getAllParentsView can still list them as ancestors.
            if (!axeView.isVisibleToUser || axeView.isRootView) return
            hashMap[axeView.axeViewId] =
                HiddenItemFocusView(
                    getType(axeView),
                    axeView.boundsInScreen.let {
                        // Builds a new AxeRect from the current screen bounds, so the entry keeps
                        // the position from when the map was built.
                        AxeRect(
                            it.left, it.right, it.top, it.bottom
                        )
                    },
                    getAllDescendantView(axeView),
                    getAllParentsView(axeView)
                )
        }

        // Important and clickable gives INTERACTIVE; important alone gives INFORMATIVE; anything
        // else gives NEITHER, which runRule skips on both sides.
        private fun getType(axeDevToolsView: AxeView): ViewType {
            return if (axeDevToolsView.isImportantForAccessibility) {
                if (axeDevToolsView.isClickable) ViewType.INTERACTIVE else ViewType.INFORMATIVE
            } else {
                ViewType.NEITHER
            }
        }

        private fun getAllDescendantView(view: AxeView): List<String> {
            val descendants = ArrayList<String>()
            // The != check drops the view itself, so only strict descendants are kept; the
            // trailing 0 is the lambda's return value.
            view.forEachRecursive {
                if (it != null && view != it) {
                    descendants.add(it.axeViewId)
                }
                0
            }
            return descendants
        }

        private fun getAllParentsView(axeView: AxeView): List<String> {
            val ascendants = ArrayList<String>()
            // Walks up until getParentAxeView returns null, collecting ids from the nearest parent
            // outward.
            var parentAxeView = AxeViewHierarchyReference.getParentAxeView(axeView)
            while (parentAxeView != null) {
                ascendants.add(parentAxeView.axeViewId)
                parentAxeView = AxeViewHierarchyReference.getParentAxeView(parentAxeView)
            }
            return ascendants
        }
    }

    /**
     * The strict < means rectangles that only share an edge do not overlap. For example, x spans
     * 0–10 and 10–20 give x1 = 10 and x2 = 10, so the result is false.
     */
    private fun overlap(rect1: AxeRect, rect2: AxeRect): Boolean {
        val x1 = Math.max(rect1.left, rect2.left).toDouble()
        val x2 = Math.min(rect1.right, rect2.right).toDouble()
        val y1 = Math.max(rect1.top, rect2.top).toDouble()
        val y2 = Math.min(rect1.bottom, rect2.bottom).toDouble()
        return x1 < x2 && y1 < y2
    }

    // Share of rect1's area that intersects rect2, rounded up to two decimals.
    private fun percentCovered(rect1: AxeRect?, rect2: AxeRect?): Double {
        if (rect1 == null || rect2 == null) throw IllegalArgumentException("There is no rectangle")

        // Because runRule calls this only after overlap is true, both spans are positive, and so
        // is rect1's area, which keeps the division defined.
        val overlapX =
            Math.abs(
                (Math.min(rect1.right, rect2.right)
                        - Math.max(rect1.left, rect2.left)).toDouble()
            )
        val overlapY =
            Math.abs(
                (Math.min(rect1.bottom, rect2.bottom)
                        - Math.max(rect1.top, rect2.top)).toDouble()
            )
        val areaOverlap = overlapX * overlapY
        val rect1Area = rect1.width() * rect1.height()

        // Example: rect1 is 100x100 and the overlap is 25x40 = 1000. 1000 / 10000 = 0.10, which
        // meets the threshold; a ratio of 0.101 would round up to 0.11.
        return BigDecimal(areaOverlap / rect1Area.toDouble())
            .setScale(2, RoundingMode.CEILING).toDouble()
    }

    /**
     * Stores the id and flags that isApplicable and runRule cast back, so overrides must keep
     * calling super.
     */
    override fun collectProps(axeView: AxeView, axeProps: AxeProps) {
        super.collectProps(axeView, axeProps)
        axeProps["axeViewId"] = axeView.axeViewId
        axeProps["isImportantForAccessibility"] =
            axeView.isImportantForAccessibility
        axeProps["isVisibleToUser"] = axeView.isVisibleToUser
        axeProps["isRootView"] = axeView.isRootView
    }

    /**
     * Requires the parent's test plus important, visible and not root; each cast assumes
     * collectProps set its key.
     */
    override fun isApplicable(axeProps: AxeProps): Boolean {
        if (super.isApplicable(axeProps)) {
            val isImportantForAccessibility =
                axeProps["isImportantForAccessibility"] as Boolean
            if (isImportantForAccessibility) {
                val isVisibleToUser = axeProps["isVisibleToUser"] as Boolean
                if (isVisibleToUser) {
                    val isRootView = axeProps["isRootView"] as Boolean
                    if (!isRootView) {
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun runRule(axeProps: AxeProps): RunRuleResult {
        val runRuleResult = super.runRule(axeProps)
        // A non-empty status from the parent is returned unchanged, so the overlap scan runs only
        // when the parent left the status empty.
        if (runRuleResult.status.isNotEmpty()) {
            return runRuleResult
        }
        val axeViewId = axeProps["axeViewId"] as String

        // A view left out of hashMap (an excluded id, or setHiddenItemFocusList not run) is not
        // checked.
        val trackedView = hashMap[axeViewId] ?: return RunRuleResult(
            "INAPPLICABLE",
            "The view is not tracked for this check."
        )

        // A view that was not important for accessibility when the map was built is typed NEITHER
        // and stops here.
        if (trackedView.type == ViewType.NEITHER) return RunRuleResult(
            "INAPPLICABLE",
            "The view is of higher parent type."
        )

        val viewsToBeChecked = mutableListOf<String>()

        // Another entry is listed when it is not the view itself, not a descendant or ancestor,
        // not NEITHER, overlaps it, and covers at least the threshold share of the view's area.
        // For example, a 100x100 view under a 20x100 sibling is 0.20 covered, so the sibling is
        // listed.
        hashMap.forEach { (key, value) ->
            if (axeViewId != key) {
                // Descendants and ancestors are skipped because nesting would usually make them
                // overlap the view.
                if (!trackedView.descendants.contains(key)) {
                    if (!trackedView.ascendants.contains(key)) {
                        if (value.type != ViewType.NEITHER) {

                            if (overlap(
                                    trackedView.bounds,
                                    value.bounds
                                )
                            ) {

                                // The ratio is taken over the checked view's own area, so a large
                                // view partly under a small one can fall below the threshold.
                                if (
                                    percentCovered(
                                        trackedView.bounds,
                                        value.bounds
                                    ) >= percentOverlapThreshold
                                ) {
                                    viewsToBeChecked.add(key)
                                }

                            }
                        }
                    }
                }
            }
        }

        return if (viewsToBeChecked.isNotEmpty()) {
            // The covering ids go into the props as the list's string form, in map iteration
            // order.
            axeProps["axeViewIds overlapped"] = viewsToBeChecked.toString()
            RunRuleResult(
                "FAIL",
                "Interactive views should not be covered by another view, either entirely or partially."
            )
        } else
            RunRuleResult(
                "PASS",
                "Interactive views is not covered by another view, either entirely or partially."
            )

    }

    /**
     * getType sets the value from accessibility importance and clickability; the subclasses filter
     * on INTERACTIVE or INFORMATIVE.
     */
    enum class ViewType {
        INFORMATIVE,
        INTERACTIVE,
        NEITHER
    }

    /**
     * One snapshot entry per tracked view; later layout changes are not seen until
     * setHiddenItemFocusList runs again.
     */
    data class HiddenItemFocusView(
        val type: ViewType,
        val bounds: AxeRect,
        val descendants: List<String>,
        val ascendants: List<String>,
    )
}
