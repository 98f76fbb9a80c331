/*
 * Exposes one scan's API level, recognised screenshot words, view hierarchy and the helper objects
 * that work over that scan.
 */
package com.deque.axe.android.state

import com.deque.axe.android.utils.AccessibilityFocusUtil
import com.deque.axe.android.utils.AxeScrollUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.utils.FocusableTextUtil
import com.deque.axe.android.utils.HiddenBranchUtil
import com.deque.axe.android.utils.SpeakingTextUtil
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * The state of one scan and the utilities that work on it. apiLevel is -1 when unknown.
 */
interface ScanStateManager {
    /**
     * -1 means unknown, so it compares below every real API level.
     */
    val apiLevel: Int
    /**
     * Each entry pairs a recognised piece of text with its screen rectangle.
     */
    val mlDetectedWordsWithBounds: List<TextBoundsInScreen>
    val hierarchyReference: AxeViewHierarchyReference
    val accessibilityFocusUtil: AccessibilityFocusUtil
    val speakingTextUtil: SpeakingTextUtil
    val hiddenBranchUtil: HiddenBranchUtil
    val focusableTextUtil: FocusableTextUtil
    val axeScrollUtil: AxeScrollUtil
}
