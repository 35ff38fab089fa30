/*
 * Lists application settings, each bound to a storage key, a default written as a string and the
 * Java type it holds, all exposed through the Pref getters. Because defaults are strings, a reader
 * has to convert them by type, for example "0" to 0 for Integer or "false" to false for Boolean.
 */
package com.solvoto.devel.preferences;

/**
 * Enum used to wrap Application Settings Preferences
 */
public enum RetrievePref implements Pref {

    HAS_SEEN_UPGRADE_MESSAGE("has_seen_upgrade_message", "false", Boolean.class),
    HAS_COMPLETED_PROFILE("has_completed_profile", "false", Boolean.class),
    HAS_ACCEPTED_LICENCE("has_accepted_licence", "false", Boolean.class),
    ACCOUNT_EMAIL("account_email", "", String.class),
    ACCOUNT_USER_ID("account_user_id", "0", Integer.class),
    ADDED_TO_HOME_SCREEN("added_to_home_screen", "false", Boolean.class),
    QUALITY_HD("quality_hd", "false", Boolean.class),
    CAPTIONS("captions", "", String.class),
    AUTOPLAY_NEXT_PAGE("autoplay_next_page", "true", Boolean.class),
    AUTOEXPAND_TEXT("autoexpand_text", "true", Boolean.class),
    LAST_PAGE_VIEWED_JSON("last_guide_viewed_json", "{}", String.class),
    LAST_TIME_VIEWED_JSON("last_time_viewed_json", "{}", String.class),
    LAST_GUIDE_VIEWED("last_guide_viewed", "0", Integer.class),
    LAST_BOOK_VIEWED("last_book_viewed", "0", Integer.class),
    LAST_GUIDE_VIEWED_REMOTE_USERNAME("last_guide_viewed_remote_username", "", String.class),
    LAST_GUIDE_VIEWED_REMOTE_LIB_PREFIX("last_guide_viewed_remote_lib_prefix", "", String.class),
    LEVEL("level", "0", Integer.class),
    /**
     * Defaults of "{}" give JSON-valued entries an empty object instead of an empty string.
     */
    NOTIFICATIONS_ENABLED_JSON("notifications_enabled_json", "{}", String.class);

    /**
     * Preference key
     */
    private String key;

    /**
     * Default value
     */
    private String defValue;

    /**
     * Item data type
     */
    private Class type;

    /**
     * Runs once per constant when the enum class loads, and nothing reassigns the three fields
     * afterwards.
     */
    RetrievePref(String key, String defValue, Class type) {
        this.key = key;
        this.defValue = defValue;
        this.type = type;
    }

    /**
     *
     * @return Preference key.
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     *
     * @return Preference default value
     */
    @Override
    public String getDefValue() {
        return defValue;
    }

    /**
     *
     * @return Preference data type
     */
    @Override
    public Class getType() {
        // Returns one of Boolean.class, Integer.class or String.class, the only three types used
        // by the constants above.
        return type;
    }
}
