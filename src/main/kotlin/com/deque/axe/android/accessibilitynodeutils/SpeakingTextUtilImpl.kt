/*
 * Builds the phrase a screen reader would speak for a node by gathering status, state, name and
 * role tokens from the node and its visible, non-focusable descendants, then adding selected,
 * hint, tooltip, labeled-by, enabled and heading announcements. Only nodes found in
 * speakingTextState.speakingNodesCache are computed, and each result, null included, is cached in
 * nodeToAxeSpeakingTextCache. While gathering, it writes into spokenByCache which speaking node
 * reads each descendant or label. getSpeakingAncestor only reads that map, so it can report an
 * ancestor only after speakingText has run for that ancestor.
 */
package com.deque.axe.android.accessibilitynodeutils

import com.deque.axe.android.AxeNodeInfo
import com.deque.axe.android.AxeSpeakingText
import com.deque.axe.android.state.SpeakingTextState
import com.deque.axe.android.utils.AccessibilityFocusUtil
import com.deque.axe.android.utils.AxeViewHierarchyReference
import com.deque.axe.android.utils.SpeakingTextUtil

/**
 * The shared state holds three maps that this class reads and fills. apiLevel is compared with 31
 * to decide whether any disabled node is announced as disabled or only an actionable one.
 */
class SpeakingTextUtilImpl(
    private val speakingTextState: SpeakingTextState,
    private val hierarchyReference: AxeViewHierarchyReference,
    private val apiLevel: Int,
    private val accessibilityFocusUtil: AccessibilityFocusUtil,
) : SpeakingTextUtil {

    override fun speakingText(axeNodeInfo: AxeNodeInfo): AxeSpeakingText? {
        var axeSpeakingText: AxeSpeakingText? = null
        // containsKey is checked instead of reading the value because a node with nothing to speak
        // is cached as null. A plain lookup could not tell that case apart from a node never
        // computed.
        if (speakingTextState.nodeToAxeSpeakingTextCache.containsKey(axeNodeInfo)) {
            return speakingTextState.nodeToAxeSpeakingTextCache[axeNodeInfo]
        } else {
            // Nodes that are not speaking nodes return null without being cached, so later calls
            // repeat this check.
            if (!speakingTextState.speakingNodesCache.contains(axeNodeInfo)) {
                return axeSpeakingText
            } else {
                val role = axeNodeInfo.role
                val statusAnnouncementTokens = mutableListOf<String?>()
                val stateAnnouncementTokens = mutableListOf<String?>()
                val nameAnnouncementTokens = mutableListOf<String?>()
                val roleAnnouncementTokens = mutableListOf<String?>()
                val stateNameRoleAnnouncementTokens = mutableListOf<String?>()
                val contentDescriptionTokens = mutableListOf<String?>()
                val textTokens = mutableListOf<String?>()

                // The node is passed both as the start of the walk and as the speaking ancestor,
                // so its own tokens come first and every descendant reached is attributed to it.
                childIterator(
                    axeNodeInfo,
                    statusAnnouncement = statusAnnouncementTokens,
                    stateAnnouncement = stateAnnouncementTokens,
                    nameAnnouncement = nameAnnouncementTokens,
                    roleAnnouncement = roleAnnouncementTokens,
                    stateNameRoleAnnouncement = stateNameRoleAnnouncementTokens,
                    contentDescriptionTokens,
                    textTokens,
                    role,
                    axeNodeInfo
                )

                val selectedAnnouncement = getSelectedAnnouncement(axeNodeInfo)
                val hintAnnouncement = getHintAnnouncement(axeNodeInfo)
                // The name pair is computed here only so the tooltip can be dropped when it
                // repeats the name.
                val nameAnnouncementPair = getNameAnnouncement(axeNodeInfo)
                val toolTipAnnouncement =
                    getUniqueToolTipAnnouncement(axeNodeInfo, nameAnnouncementPair)
                val labeledByAnnouncement = getLabeledByAnnouncement(axeNodeInfo)
                val enabledAnnouncement = getEnabledAnnouncement(axeNodeInfo)
                val headingAnnouncement = getHeadingAnnouncement(axeNodeInfo)

                // Order is selected, then each node's status/state/name/role tokens in walk order,
                // then hint, tooltip, labeled-by, enabled and heading, with nulls dropped. For
                // example, a selected node whose only token is the name "OK" yields "selected,
                // OK".
                val announcedText =
                    mutableListOf(
                        selectedAnnouncement,
                        *stateNameRoleAnnouncementTokens.toTypedArray(),
                        hintAnnouncement,
                        toolTipAnnouncement,
                        labeledByAnnouncement,
                        enabledAnnouncement,
                        headingAnnouncement
                    ).filterNotNull().joinToString(separator = ", ").trim()

                axeSpeakingText =
                    AxeSpeakingText(
                        selectedAnnouncement,
                        statusAnnouncementTokens = filterAnnouncements(statusAnnouncementTokens),
                        stateAnnouncementTokens = filterAnnouncements(stateAnnouncementTokens),
                        nameAnnouncementTokens = filterAnnouncements(nameAnnouncementTokens),
                        roleAnnouncementTokens = filterAnnouncements(roleAnnouncementTokens),
                        hintAnnouncement,
                        toolTipAnnouncement,
                        labeledByAnnouncement,
                        enabledAnnouncement,
                        headingAnnouncement,
                        filterAnnouncements(contentDescriptionTokens),
                        filterAnnouncements(textTokens),
                        announcedText.ifEmpty { null }
                    )

                // A result with nothing to speak becomes null, and that null is what gets cached
                // below.
                if (allPropsNullOrEmpty(axeSpeakingText)) {
                    axeSpeakingText = null
                }

                speakingTextState.nodeToAxeSpeakingTextCache[axeNodeInfo] = axeSpeakingText
            }

            return axeSpeakingText
        }
    }

    // Collects announcements of the node and of its non-focusable visible descendants
    // that are spoken as part of the speaking ancestor.
    private fun childIterator(
        axeNodeInfo: AxeNodeInfo,
        statusAnnouncement: MutableList<String?>,
        stateAnnouncement: MutableList<String?>,
        nameAnnouncement: MutableList<String?>,
        roleAnnouncement: MutableList<String?>,
        stateNameRoleAnnouncement: MutableList<String?>,
        contentDescriptionTokens: MutableList<String?>,
        textTokens: MutableList<String?>,
        role: AndroidElementRole,
        speakingAncestor: AxeNodeInfo
    ) {
        // A node that is not important for accessibility adds no tokens, but the walk below still
        // descends into its children.
        if (axeNodeInfo.isImportantForAccessibility) {
            val statusAnnouncementString = getStatusAnnouncement(axeNodeInfo, role)
            val stateAnnouncementString = axeNodeInfo.stateDescription
            val nameAnnouncementPair = getNameAnnouncement(axeNodeInfo)
            // A content description takes precedence over text, matching getNameAnnouncement,
            // which never fills both.
            val nameAnnouncementString = nameAnnouncementPair?.first ?: nameAnnouncementPair?.second
            val roleAnnouncementString = getRoleAnnouncement(axeNodeInfo, role)

            if (!statusAnnouncementString.isNullOrEmpty() ||
                !stateAnnouncementString.isNullOrEmpty() ||
                !nameAnnouncementString.isNullOrEmpty() ||
                !roleAnnouncementString.isNullOrEmpty()
            ) {
                // The root node also maps to itself here when it has any token, which
                // getSpeakingAncestor filters out.
                speakingTextState.spokenByCache[axeNodeInfo] = speakingAncestor
            }

            // The name list grows on every call unless the name equals this node's status or state
            // string. The content description and text are added only when it grows, so the three
            // lists stay index-aligned.
            val existingSize = nameAnnouncement.size

            deduplicateAnnouncements(
                listOf(
                    statusAnnouncementString,
                    stateAnnouncementString,
                    nameAnnouncementString,
                    roleAnnouncementString
                ),
                listOf(
                    statusAnnouncement,
                    stateAnnouncement,
                    nameAnnouncement,
                    roleAnnouncement
                ),
                stateNameRoleAnnouncement
            )

            if (nameAnnouncement.size > existingSize) {
                contentDescriptionTokens.add(nameAnnouncementPair?.first)
                textTokens.add(nameAnnouncementPair?.second)
            }
        }

        // Children are read only when this node has no content description, or when it is a grid,
        // list or pager. Children that are speaking nodes themselves, invisible, or focusable or
        // clickable are skipped.
        if (axeNodeInfo.contentDescription.isNullOrEmpty() ||
            role == AndroidElementRole.GRID ||
            role == AndroidElementRole.LIST ||
            role == AndroidElementRole.PAGER
        ) {
            hierarchyReference.getChildren(axeNodeInfo).forEach { child ->
                if (!speakingTextState.speakingNodesCache.contains(child) &&
                    child.isVisibleToUser &&
                    !accessibilityFocusUtil.isFocusableOrClickable(child)
                ) {
                    // Each child uses its own role, while speakingAncestor stays the original node
                    // at every depth.
                    childIterator(
                        child,
                        statusAnnouncement,
                        stateAnnouncement,
                        nameAnnouncement,
                        roleAnnouncement,
                        stateNameRoleAnnouncement,
                        contentDescriptionTokens,
                        textTokens,
                        child.role,
                        speakingAncestor
                    )
                }
            }
        }
    }

    private fun getStatusAnnouncement(
        axeNodeInfo: AxeNodeInfo,
        role: AndroidElementRole
    ): String? {
        val stateDescription = axeNodeInfo.stateDescription
        // The checked state is spoken only without a state description and only for checkable
        // nodes other than switches and toggle buttons. A checked text view qualifies only while
        // checked. An offered EXPAND action means the node is currently collapsed, and COLLAPSE
        // means expanded.
        return if (stateDescription.isNullOrEmpty() && axeNodeInfo.isCheckable &&
            role != AndroidElementRole.SWITCH && role != AndroidElementRole.TOGGLE_BUTTON &&
            (role != AndroidElementRole.CHECKED_TEXT_VIEW || axeNodeInfo.isChecked)
        ) {
            checkedAnnouncement(axeNodeInfo)
        } else if (axeNodeInfo.actionList.contains(AxeAction.EXPAND)) {
            "collapsed"
        } else if (axeNodeInfo.actionList.contains(AxeAction.COLLAPSE)) {
            "expanded"
        }else {
            null
        }
    }

    private fun getHeadingAnnouncement(axeNodeInfo: AxeNodeInfo): String? {
        // A role description replaces the "Heading" word, so it is omitted whenever one is
        // present.
        return if (axeNodeInfo.roleDescription.isNullOrEmpty() && axeNodeInfo.isHeading) {
            "Heading"
        } else {
            null
        }
    }

    private fun getSelectedAnnouncement(axeNodeInfo: AxeNodeInfo): String? {
        return if (axeNodeInfo.isSelected) {
            "selected"
        } else {
            null
        }
    }

    private fun getEnabledAnnouncement(axeNodeInfo: AxeNodeInfo): String? {
        // Headings are never announced as disabled. Other disabled nodes are announced on API 31
        // and above, or below that only when actionable.
        return if (axeNodeInfo.isHeading) {
            null
        } else if (!axeNodeInfo.isEnabled) {
            if (apiLevel >= 31 || accessibilityFocusUtil.isActionableForAccessibility(axeNodeInfo)) {
                "disabled"
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns (contentDescription, null), (null, text) or null, never both values, so callers take
     * first ?: second as the name.
     */
    private fun getNameAnnouncement(axeNodeInfo: AxeNodeInfo): Pair<String?, String?>? {
        var nameAnnouncement: Pair<String?, String?>? = null
        val contentDescription = axeNodeInfo.contentDescription
        if (!contentDescription.isNullOrEmpty()) {
            nameAnnouncement = Pair(contentDescription, null)
        } else {
            val text = axeNodeInfo.text
            if (!text.isNullOrEmpty()) {
                nameAnnouncement = Pair(null, text)
            }
        }
        return nameAnnouncement
    }

    private fun getRoleAnnouncement(
        axeNodeInfo: AxeNodeInfo,
        role: AndroidElementRole
    ): String? {
        val roleDescription = axeNodeInfo.roleDescription

        // A custom role description always wins. An image read as part of an ancestor, not a
        // speaking node itself, gets no role word.
        return if (!roleDescription.isNullOrEmpty()) {
            roleDescription
        } else if (role == AndroidElementRole.IMAGE &&
            !speakingTextState.speakingNodesCache.contains(axeNodeInfo)
        ) {
            null
        } else {
            role.roleAnnouncement
        }
    }

    private fun getHintAnnouncement(axeNodeInfo: AxeNodeInfo): String? {
        val hintAnnouncement = axeNodeInfo.hintText
        // A hint identical to the text is dropped. For example, hint "Search" with text "Search"
        // gives null.
        return if (!hintAnnouncement.isNullOrEmpty() && hintAnnouncement != axeNodeInfo.text) {
            hintAnnouncement
        } else {
            null
        }
    }

    private fun getUniqueToolTipAnnouncement(
        axeNodeInfo: AxeNodeInfo,
        nameAnnouncementPair: Pair<String?, String?>?,
    ): String? {
        val nameAnnouncement = nameAnnouncementPair?.let {
            it.first ?: it.second
        }
        val tooltipAnnouncement = axeNodeInfo.tooltipText
        // The tooltip is compared with the content description if present, otherwise the text. A
        // tooltip equal to that name gives null.
        return if (!tooltipAnnouncement.isNullOrEmpty() && tooltipAnnouncement != nameAnnouncement) {
            tooltipAnnouncement
        } else {
            null
        }
    }

    private fun getLabeledByAnnouncement(axeNodeInfo: AxeNodeInfo): String? {
        var labeledByAnnouncement: String? = null
        val labeledByNode = hierarchyReference.getLabeledBy(axeNodeInfo)

        // A label that is not important for accessibility adds nothing. A used label is recorded
        // as spoken by this node, producing for example "for Email".
        if (labeledByNode != null && labeledByNode.isImportantForAccessibility) {
            val pair = getNameAnnouncement(labeledByNode)
            var labeledByNodeText: String? = null

            if (pair != null) {
                labeledByNodeText = pair.first ?: pair.second
            }

            if (labeledByNodeText != null) {
                speakingTextState.spokenByCache[labeledByNode] = axeNodeInfo
                labeledByAnnouncement = "for $labeledByNodeText"
            }
        }
        return labeledByAnnouncement
    }

    private fun deduplicateAnnouncements(
        announcements: List<String?>,
        tokenLists: List<MutableList<String?>>,
        combinedAnnouncement: MutableList<String?>
    ) {
        // Deduplication is per call, so it only removes repeats within one node's four strings.
        // Nulls never enter the seen list, so a null is always appended. For example, status
        // "expanded" followed by a state of "expanded" adds nothing to the state list or to the
        // combined list.
        val seenAnnouncements = mutableListOf<String?>()
        for (i in announcements.indices) {
            val announcement = announcements[i]
            val tokenList = tokenLists[i]
            if (!seenAnnouncements.contains(announcement)) {
                tokenList.add(announcement)
                if (announcement != null) {
                   seenAnnouncements.add(announcement)
                }
                combinedAnnouncement.add(announcement)
            }
        }
    }

    private fun filterAnnouncements(announcements: List<String?>): List<String>? {
        // Returns null unless some entry is non-empty. Otherwise only nulls are removed: [null,
        // "OK"] gives ["OK"], and [null, ""] gives null.
        return if (announcements.any { !it.isNullOrEmpty() }) {
            announcements.filterNotNull()
        } else {
            null
        }
    }

    private fun allPropsNullOrEmpty(axeSpeakingText: AxeSpeakingText): Boolean {
        // The tooltip, content description and text fields need no check here. A tooltip always
        // appears in announcedText, and the content description and text tokens only become
        // non-null alongside a non-empty name token.
        return axeSpeakingText.selectedAnnouncement.isNullOrEmpty() &&
            axeSpeakingText.statusAnnouncementTokens.isNullOrEmpty() &&
            axeSpeakingText.stateAnnouncementTokens.isNullOrEmpty() &&
            axeSpeakingText.nameAnnouncementTokens.isNullOrEmpty() &&
            axeSpeakingText.roleAnnouncementTokens.isNullOrEmpty() &&
            axeSpeakingText.hintAnnouncement.isNullOrEmpty() &&
            axeSpeakingText.labeledByAnnouncement.isNullOrEmpty() &&
            axeSpeakingText.enabledAnnouncement.isNullOrEmpty() &&
            axeSpeakingText.headingAnnouncement.isNullOrEmpty() &&
            axeSpeakingText.announcedText.isNullOrEmpty()
    }

    private fun checkedAnnouncement(axeNodeInfo: AxeNodeInfo): String {
        // An unchecked node gives "not checked", a checked one "checked".
        val checkedModifier = if (!axeNodeInfo.isChecked) {
            "not "
        } else {
            ""
        }
        return "${checkedModifier}checked"
    }

    override fun getSpeakingAncestor(axeNodeInfo: AxeNodeInfo): AxeNodeInfo? {
        var speakingAncestor = speakingTextState.spokenByCache[axeNodeInfo]
        // The root of a walk can map to itself in spokenByCache. That self-mapping means the node
        // speaks for itself and has no separate ancestor.
        if (axeNodeInfo == speakingAncestor) {
            speakingAncestor = null
        }
        return speakingAncestor
    }

}
