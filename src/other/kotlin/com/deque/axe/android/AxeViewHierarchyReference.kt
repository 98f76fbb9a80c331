/*
 * Keeps process-wide maps that link each AxeView to the Android object it was built from (a View,
 * an AccessibilityNodeInfo, its compat form or a Compose SemanticsNode) and back, plus sets of
 * siblings grouped by Android parent. addView fills all three maps. The lookups then ask the
 * stored Android object for its parent and read the maps to find parents, siblings and counts.
 * Entries stay shared by every caller until tearDown clears them.
 */
package com.deque.axe.android

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.Keep
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class AxeViewHierarchyReference {

    @Keep
    companion object {
        //Mapping between parent and child views
        private val siblingMap =  mutableMapOf<Any?, MutableSet<AxeView>>()
        //Mapping between Axe and Android views
        private val axeToAndroidViewMap =  mutableMapOf<AxeView, Any>()

        private val androidToAxeViewMap =  mutableMapOf<Any, AxeView>()

        @JvmStatic
        fun addView(androidView: Any, axeView: AxeView) {
            if (androidView.javaClass.simpleName.contains("SemanticsNode")) {
                // A SemanticsNode is keyed by its id, not the node object, so getParentAxeView can
                // find a parent node by the same id.
                androidToAxeViewMap[(androidView as SemanticsNode).id] = axeView
            } else {
                androidToAxeViewMap[androidView] = axeView
            }
            // Must be stored before the next line, since getParentView reads this map and returns
            // null for a view not yet in it.
            axeToAndroidViewMap[axeView] = androidView
            var parentAndroidView = getParentView(axeView)
            var parentKey: Any?
            //A view whose parent is ViewRootImpl is a root and gets no sibling entry
            parentKey = when (parentAndroidView?.javaClass?.name) {
                "android.view.ViewRootImpl" -> {
                    null
                }
                else -> {
                    parentAndroidView
                }
            }
            // Siblings are grouped under the Android parent, the key getSiblings looks them up by.
            // The set stops repeated adds of the same view from counting twice.
            if (siblingMap.containsKey(parentKey)) {
                siblingMap[parentKey]?.add(axeView)
            } else if (parentKey != null) {
                // The first child seen for a parent starts its set; a null key is never stored.
                siblingMap[parentKey] = mutableSetOf(axeView)
            }

        }

        @JvmStatic
        fun getSiblings(axeView: AxeView): List<AxeView>{
            val parentView = getParentView(axeView)
            // The view itself is removed from the result. A root, or a view never added, has no
            // entry and gets an empty list.
            return siblingMap[parentView]?.toList()?.minus(axeView) ?: listOf()
        }
        @JvmStatic
        fun getChildCount(axeView: AxeView): Int {
            val siblings = getSiblings(axeView)
            // Counts the parent's children, this view included. For example, a view with two
            // siblings gives 3, and a root gives 1.
            return siblings.count() + 1
        }

        @JvmStatic
        fun getParentAxeView(axeView: AxeView): AxeView? {
            val parentView = getParentView(axeView)
            // Compose parents are matched by id, as addView stores them. A parent that was never
            // added, such as ViewRootImpl, yields null.
            return if (parentView != null && parentView.javaClass.simpleName.contains("SemanticsNode")) {
                androidToAxeViewMap[(parentView as SemanticsNode).id]
            } else {
                androidToAxeViewMap[parentView]
            }
        }

        @JvmStatic
        fun getParentView(axeView: AxeView): Any? {
            // A view never passed to addView has no known parent.
            val androidView = axeToAndroidViewMap[axeView] ?: return null
            return when (androidView) {
                is View -> {
                    androidView.parent
                }

                is AccessibilityNodeInfo -> {
                    androidView.parent
                }
                is AccessibilityNodeInfoCompat -> {
                    androidView.parent
                }
                else -> {
                    // Any other object type gives no parent.
                    return if (androidView.javaClass.simpleName.contains("SemanticsNode")) {
                        (androidView as SemanticsNode).parent
                    } else {
                        null
                    }
                }
            }
        }

        @JvmStatic
        fun getAllViews(): Map<Any, AxeView> {
            // Returns a copy, so later adds do not change it. Compose entries are keyed by node
            // id.
            return androidToAxeViewMap.toMap()
        }

        @JvmStatic
        fun getAllVisibleToUserViews(): Map<Any, AxeView> {
            // Keeps only the entries whose AxeView reports isVisibleToUser, in a new map.
            return androidToAxeViewMap.filterValues { it.isVisibleToUser }
        }

        @JvmStatic
        fun tearDown() {
            // After this, every lookup returns null or an empty result until views are added
            // again.
            siblingMap.clear()
            axeToAndroidViewMap.clear()
            androidToAxeViewMap.clear()
        }
    }

}
