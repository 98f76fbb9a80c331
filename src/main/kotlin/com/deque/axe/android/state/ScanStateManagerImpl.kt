/*
 * Builds the state holders and utility objects for one scan and wires them together behind
 * ScanStateManager. The four state objects stay private and are reached only through the objects
 * given them. hierarchyReference is shared by every utility, and speakingTextState is shared by
 * the focus and speaking-text utilities.
 */
package com.deque.axe.android.state

import com.deque.axe.android.AxeViewHierarchyReferenceImpl
import com.deque.axe.android.accessibilitynodeutils.AccessibilityFocusUtilImpl
import com.deque.axe.android.accessibilitynodeutils.AxeScrollUtilImpl
import com.deque.axe.android.accessibilitynodeutils.FocusableTextUtilImpl
import com.deque.axe.android.accessibilitynodeutils.SpeakingTextUtilImpl
import com.deque.axe.android.utils.AxeScrollUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.utils.HiddenBranchTrimmer
import com.deque.axe.android.wrappers.TextBoundsInScreen

/**
 * apiLevel goes only to speakingTextUtil; mlDetectedWordsWithBounds is exposed as given and is not
 * used by any object built here.
 */
class ScanStateManagerImpl constructor(
    override val apiLevel: Int,
    override val mlDetectedWordsWithBounds: List<TextBoundsInScreen>
) : ScanStateManager {

    private val accessibilityFocusState = AccessibilityFocusState()
    private val hiddenBranchState = HiddenBranchState()
    private val hierarchyState = HierarchyState()
    private val speakingTextState = SpeakingTextState()

    /**
     * Properties initialise in declaration order, and each utility takes ones declared above it.
     * Moving one above its dependencies would hand it an uninitialised value.
     */
    override val hierarchyReference: AxeViewHierarchyReference =
        AxeViewHierarchyReferenceImpl(hierarchyState)
    override val accessibilityFocusUtil: AccessibilityFocusUtilImpl =
        AccessibilityFocusUtilImpl(
            accessibilityFocusState,
            hierarchyReference,
            speakingTextState
        )
    override val speakingTextUtil: SpeakingTextUtilImpl = SpeakingTextUtilImpl(
        speakingTextState,
        hierarchyReference,
        apiLevel,
        accessibilityFocusUtil
    )
    override val hiddenBranchUtil: HiddenBranchTrimmer = HiddenBranchTrimmer(
        hiddenBranchState,
        hierarchyReference
    )
    override val focusableTextUtil: FocusableTextUtilImpl = FocusableTextUtilImpl(
        accessibilityFocusUtil,
        hierarchyReference
    )
    override val axeScrollUtil: AxeScrollUtil = AxeScrollUtilImpl(hierarchyReference)
}
