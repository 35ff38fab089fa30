/*
 * Lists the preference keys that SharedPreferencesManager reads and writes as provider columns.
 * Each key carries its default value as text and its declared type.
 */
package com.solvoto.devel.preferences;

public enum SharedPref implements Pref {

    /**
     * Boolean defaults are the text "true" or "false", which Boolean.parseBoolean reads back.
     */
    HAS_SEEN_UPGRADE_MESSAGE("has_seen_upgrade_message", "false", Boolean.class),
    HAS_COMPLETED_PROFILE("has_completed_profile", "false", Boolean.class),
    HAS_ACCEPTED_LICENCE("has_accepted_license", "false", Boolean.class),

    ACCOUNT_EMAIL("account_email", "", String.class),
    /**
     * Integer defaults are decimal text such as "0".
     */
    ACCOUNT_USER_ID("account_user_id", "0", Integer.class),
    ADDED_TO_HOME_SCREEN("added_to_home_screen", "false", Boolean.class),
    QUALITY_HD("quality_hd", "false", Boolean.class),
    CAPTIONS("captions", "", String.class),
    AUTOPLAY_NEXT_PAGE("autoplay_next_page", "true", Boolean.class),
    AUTOEXPAND_TEXT("autoexpand_text", "true", Boolean.class),
    LAST_PAGE_VIEWED_JSON("last_page_viewed_json", "{}", String.class),
    LAST_TIME_VIEWED_JSON("last_time_viewed_json", "{}", String.class),
    LAST_GUIDE_VIEWED("last_guide_viewed", "0", Integer.class),
    LAST_BOOK_VIEWED("last_book_viewed", "0", Integer.class),
    LAST_GUIDE_VIEWED_REMOTE_USERNAME("last_guide_viewed_remote_username", "", String.class),
    LAST_GUIDE_VIEWED_REMOTE_LIB_PREFIX("last_guide_viewed_remote_lib_prefix", "", String.class),
    LEVEL("level", "0", Integer.class),
    NOTIFICATIONS_ENABLED_JSON("notifications_enabled_json", "{}", String.class);

    private String key;
    private String defValue;
    /**
     * Always Boolean, Integer or String. The managers compare it by identity to pick a conversion
     * in put and to reject a getter of the wrong type.
     */
    private Class type;

    private SharedPref(final String key, final String defValue, final Class type) {
        this.key = key;
        this.defValue = defValue;
        this.type = type;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefValue() {
        return defValue;
    }

    @Override
    public Class getType() {
        return type;
    }
}
