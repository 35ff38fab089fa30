package com.solvoto.devel.preferences;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Exposes the functionality of the Preferences Content Provider.
 */
public class PreferencesContract {

    /**
     * Content resolvers route content URIs by this authority, so it must equal the authority the
     * provider registers.
     */
    public static final String AUTHORITY = "com.solvoto.site_114.provider.Preferences";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Column names for the preferences table. _ID comes from BaseColumns and is the AUTOINCREMENT
     * "_id" key; sorting by it descending puts the newest row first.
     */
    public static final class Preferences implements BaseColumns {

        /**
         * Evaluates to BASE_CONTENT_URI + "/preferences", the same name as
         * DBSchema.TBL_PREFERENCES.
         */
        public static final Uri CONTENT_URI = Uri
                .withAppendedPath(BASE_CONTENT_URI, "preferences");

        /**
         * MIME type for a URI naming the whole table ("dir"), returned for multi-row results.
         */
        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.com.retrieve.preferences_items";

        /**
         * MIME type for a URI naming a single row ("item").
         */
        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.com.retrieve.preference_items";

        /**
         * The default sort order for this table.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

        /**
         *  "has_seen_home_tutorial" column in the database.
         *
         *  <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_SEEN_HOME_TUTORIAL
                = "has_seen_home_tutorial";

        /**
         *  "has_seen_video_tutorial" column in the database.
         *
         *  <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_SEEN_VIDEO_TUTORIAL
                = "has_seen_video_tutorial";

        /**
         *  "has_seen_search_tutorial" column in the database.
         *
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_SEEN_SEARCH_TUTORIAL
                = "has_seen_search_tutorial";

        /**
         *  "has_seen_upgrade_message" column in the database.
         *
         *  <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_SEEN_UPGRADE_MESSAGE
                = "has_seen_upgrade_message";

        /**
         * "has_completed_profile" column in the database.
         *
         *  <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_COMPLETED_PROFILE
                = "has_completed_profile";

        /**
         * "has_accepted_license" column in the database.
         *
         * <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_HAS_ACCEPTED_LICENCE
                = "has_accepted_license";

        /**
         * "account_email" column in the database.
         *
         * <p>
         *  Type: TEXT
         */
        public static final String COLUMN_NAME_ACCOUNT_EMAIL
                = "account_email";

        /**
         * "account_user_id" column in the database.
         *
         * <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_ACCOUNT_USER_ID
                = "account_user_id";

        /**
         * "added_to_home_screen" column in the database.
         *
         * <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_ADDED_TO_HOME_SCREEN
                = "added_to_home_screen";

        /**
         * "quality_hd" column in the database.
         *
         * <p>
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_QUALITY_HD
                = "quality_hd";

        /**
         * "captions" column in the database.
         *
         * <p>
         *  Type: TEXT
         */
        public static final String COLUMN_NAME_CAPTIONS
                = "captions";

        /**
         * "autoplay_next_page" column in the database.
         *
         * <p>
         *
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_AUTOPLAY_NEXT_PAGE
                = "autoplay_next_page";

        /**
         * "autoexpand_text" column in the database.
         *
         * <p>
         *
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_AUTOEXPAND_TEXT
                = "autoexpand_text";

        /**
         * "last_page_viewed_json" column in the database.
         *
         * <p>
         *
         *  Type: TEXT
         */
        public static final String COLUMN_NAME_LAST_PAGE_VIEWED_JSON
                = "last_page_viewed_json";

        /**
         * "last_time_viewed_json" column in the database.
         *
         * <p>
         *
         *  Type: TEXT
         */
        public static final String COLUMN_NAME_LAST_TIME_VIEWED_JSON
                = "last_time_viewed_json";

        /**
         * "last_guide_viewed" column in the database.
         *
         * <p>
         *
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_LAST_GUIDE_VIEWED
                = "last_guide_viewed";

        /**
         * "last_book_viewed" column in the database.
         *
         * <p>
         *
         *  Type: INTEGER
         */
        public static final String COLUMN_NAME_LAST_BOOK_VIEWED
                = "last_book_viewed";

        /**
         * "last_guide_viewed_remote_username" column in database.
         *
         * <p>
         *
         *  Type: TEXT
         *
         */
        public static final String COLUMN_NAME_LAST_GUIDE_VIEWED_REMOTE_USERNAME
                = "last_guide_viewed_remote_username";

        /**
         * "last_guide_viewed_remote_lib_prefix" column in database.
         *
         * <p>
         *
         *  Type: TEXT
         *
         */
        public static final String COLUMN_NAME_LAST_GUIDE_VIEWED_REMOTE_LIB_PREFIX
                = "last_guide_viewed_remote_lib_prefix";

        /**
         * "level" column in database.
         *
         * <p>
         *
         *  Type: INTEGER
         *
         */
        public static final String COLUMN_NAME_LEVEL
                = "level";

        /**
         * "notifications_enabled_json" column in database.
         *
         * <p>
         *
         *  Type: TEXT
         *
         */
        public static final String COLUMN_NAME_NOTIFICATIONS_ENABLED_JSON
                = "notifications_enabled_json";

        /**
         * A cursor built with this projection has columns in this order: _ID at 0, LEVEL at 20,
         * NOTIFICATIONS_ENABLED_JSON at 21. Reordering shifts every index-based read.
         */
        public static final String[] PROJECTION_ALL = new String[]{
            _ID,
            COLUMN_NAME_HAS_SEEN_HOME_TUTORIAL,
            COLUMN_NAME_HAS_SEEN_VIDEO_TUTORIAL,
            COLUMN_NAME_HAS_SEEN_SEARCH_TUTORIAL,
            COLUMN_NAME_HAS_SEEN_UPGRADE_MESSAGE,
            COLUMN_NAME_HAS_COMPLETED_PROFILE,
            COLUMN_NAME_HAS_ACCEPTED_LICENCE,
            COLUMN_NAME_ACCOUNT_EMAIL,
            COLUMN_NAME_ACCOUNT_USER_ID,
            COLUMN_NAME_ADDED_TO_HOME_SCREEN,
            COLUMN_NAME_QUALITY_HD,
            COLUMN_NAME_CAPTIONS,
            COLUMN_NAME_AUTOPLAY_NEXT_PAGE,
            COLUMN_NAME_AUTOEXPAND_TEXT,
            COLUMN_NAME_LAST_PAGE_VIEWED_JSON,
            COLUMN_NAME_LAST_TIME_VIEWED_JSON,
            COLUMN_NAME_LAST_GUIDE_VIEWED,
            COLUMN_NAME_LAST_BOOK_VIEWED,
            COLUMN_NAME_LAST_GUIDE_VIEWED_REMOTE_USERNAME,
            COLUMN_NAME_LAST_GUIDE_VIEWED_REMOTE_LIB_PREFIX,
            COLUMN_NAME_LEVEL,
            COLUMN_NAME_NOTIFICATIONS_ENABLED_JSON
        };

        /**
         * Holder for constants only; the private constructor prevents instances.
         */
        private Preferences() {

        }
    }
}
