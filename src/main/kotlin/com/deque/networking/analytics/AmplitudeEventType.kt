/*
 * Enum pairing each tracked analytics event with the string name stored in eventName. The names
 * follow an area:action pattern. Failure variants of an action add ":error", and deprecated
 * variants add ":deprecated", so related events share a common prefix.
 */
package com.deque.networking.analytics

/**
 * Event types tracked by analytics
 */
enum class AmplitudeEventType(val eventName: String) {
    SCAN_CREATE("scan:create"),
    SCAN_SAVE("scan:save"),
    SCAN_SEND("scan:send"),
    SCAN_RETRIEVE("scan:retrieve"),
    SCAN_DELETE("scan:delete"),
    SCAN_TAG("scan:tag"),
    SCAN_UPDATE_NAME("scan:update_name"),
    SCAN_GET_RESULT_LOCALLY("scan:get_result_locally"),
    LOGIN_USERNAME("login:username"),
    LOGIN_API_KEY("login:api_key"),
    LOGIN_SCREEN_USERNAME("login_screen:username"),
    LOGIN_SCREEN_API_KEY("login_screen:api_key"),
    LOGIN_DISCONNECT("login:disconnect"),
    LOGIN_IS_USER_AUTHENTICATED("login:is_user_authenticated"),
    FAB_SHOW_A11Y_FAB("fab:show_a11y_fab"),
    FAB_PRESSED_FAB("fab:pressed_fab"),
    RULE_IGNORE("rule:ignore"),
    RULE_IGNORE_VIEW("rule:ignore_view"),
    RULE_IGNORE_VIEW_ID("rule:ignore_view_id"),
    RULE_IGNORE_CLASS_NAME("rule:ignore_class_name"),
    RULE_RESET_IGNORED_RULES("rule:reset_ignored_rules"),
    RULE_CUSTOM("rule:custom"),
    /**
     * Each failure variant appends ":error" to its base event's name, so SCAN_SAVE "scan:save"
     * becomes SCAN_SAVE_ERROR "scan:save:error". SCAN_GET_RESULT_LOCALLY and
     * RULE_RESET_IGNORED_RULES have no failure variant here.
     */
    SCAN_CREATE_ERROR("scan:create:error"),
    SCAN_SAVE_ERROR("scan:save:error"),
    SCAN_SEND_ERROR("scan:send:error"),
    SCAN_RETRIEVE_ERROR("scan:retrieve:error"),
    SCAN_DELETE_ERROR("scan:delete:error"),
    SCAN_TAG_ERROR("scan:tag:error"),
    SCAN_UPDATE_NAME_ERROR("scan:update_name:error"),
    LOGIN_USERNAME_ERROR("login:username:error"),
    LOGIN_API_KEY_ERROR("login:api_key:error"),
    LOGIN_SCREEN_USERNAME_ERROR("login_screen:username:error"),
    LOGIN_SCREEN_API_KEY_ERROR("login_screen:api_key:error"),
    LOGIN_DISCONNECT_ERROR("login:disconnect:error"),
    LOGIN_IS_USER_AUTHENTICATED_ERROR("login:is_user_authenticated:error"),
    FAB_SHOW_A11Y_FAB_ERROR("fab:show_a11y_fab:error"),
    FAB_PRESSED_FAB_ERROR("fab:pressed_fab:error"),
    RULE_IGNORE_ERROR("rule:ignore:error"),
    RULE_IGNORE_VIEW_ERROR("rule:ignore_view:error"),
    RULE_IGNORE_VIEW_ID_ERROR("rule:ignore_view_id:error"),
    RULE_IGNORE_CLASS_NAME_ERROR("rule:ignore_class_name:error"),
    RULE_CUSTOM_ERROR("rule:custom:error"),
    /**
     * Unlike the entries around it, this name is not built from the constant name; it puts the
     * "ml_kit" segment under "scan".
     */
    ML_KIT_IMAGE_MALFUNCTION("scan:ml_kit:error"),
    /**
     * Only these four actions have a ":deprecated" variant, which is built from the base event's
     * name in the same way as the ":error" variants.
     */
    SCAN_TAG_DEPRECATED("scan:tag:deprecated"),
    RULE_IGNORE_VIEW_DEPRECATED("rule:ignore_view:deprecated"),
    RULE_IGNORE_VIEW_ID_DEPRECATED("rule:ignore_view_id:deprecated"),
    RULE_IGNORE_CLASS_NAME_DEPRECATED("rule:ignore_class_name:deprecated")
}
