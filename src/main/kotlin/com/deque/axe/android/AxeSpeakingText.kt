package com.deque.axe.android

/**
 * What a screen reader announces for a speaking node, split into its parts.
 */
data class AxeSpeakingText(
    val selectedAnnouncement: String? = null,
    val statusAnnouncementTokens: List<String>? = null,
    val stateAnnouncementTokens: List<String>? = null,
    val nameAnnouncementTokens: List<String>? = null,
    val roleAnnouncementTokens: List<String>? = null,
    val hintAnnouncement: String? = null,
    val toolTipAnnouncement: String? = null,
    val labeledByAnnouncement: String? = null,
    val enabledAnnouncement: String? = null,
    val headingAnnouncement: String? = null,
    val contentDescriptionTokens: List<String>? = null,
    val textTokens: List<String>? = null,
    val announcedText: String? = null,
) {
    /**
     * The name tokens of the node and its spoken descendants, joined as they are announced.
     */
    val flattenedNameAnnouncement: String?
        get() = nameAnnouncementTokens?.joinToString(", ")
}
