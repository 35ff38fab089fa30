/*
 * Holds the database file name, the table names and the CREATE and DROP statements as shared
 * constants. The DDL text matches the statements run in ContentProvidersDbOpenHelper column for
 * column, so an edit to either schema needs the same edit in the other to keep them alike.
 */
package com.solvoto.devel.preferences;

public interface DBSchema {

    String DB_NAME = "preferences.db";

    String TBL_PREFERENCES = "preferences";

    String TBL_IAP_PURCHASES = "purchases";

    /**
     * Built from TBL_PREFERENCES, so renaming that constant changes this statement and the
     * matching drop statement together.
     */
    String DDL_CREATE_TBL_PREFERENCES = "CREATE TABLE IF NOT EXISTS "
            + TBL_PREFERENCES + " ( \n"
            + "_id INTEGER  PRIMARY KEY AUTOINCREMENT, \n"
            + "has_seen_home_tutorial INTEGER NOT NULL, \n"
            + "has_seen_video_tutorial INTEGER NOT NULL, \n"
            + "has_seen_search_tutorial INTEGER NOT NULL, \n"
            + "has_seen_upgrade_message INTEGER NOT NULL, \n"
            + "has_completed_profile INTEGER NOT NULL, \n"
            + "has_accepted_license INTEGER NOT NULL, \n"
            + "account_email TEXT, \n"
            + "account_user_id INTEGER, \n"
            + "added_to_home_screen INTEGER, \n"
            + "quality_hd INTEGER, \n"
            + "captions TEXT, \n"
            + "autoplay_next_page INTEGER, \n"
            + "autoexpand_text INTEGER, \n"
            + "last_page_viewed_json TEXT, \n"
            + "last_time_viewed_json TEXT, \n"
            + "last_guide_viewed INTEGER, \n"
            + "last_book_viewed INTEGER, \n"
            + "last_guide_viewed_remote_username TEXT, \n"
            + "last_guide_viewed_remote_lib_prefix TEXT, \n"
            + "level INTEGER NOT NULL, \n"
            + "notifications_enabled_json TEXT)";

    /**
     * Uses the same column list as the purchases table created by the helper, including the
     * originial_json spelling.
     */
    String DDL_CREATE_TBL_IAP_PURCHASES = "CREATE TABLE IF NOT EXISTS "
            + TBL_IAP_PURCHASES + " ( \n"
                + "_id INTEGER  PRIMARY KEY AUTOINCREMENT, \n"
                + "item_type TEXT NOT NULL, \n"
                + "order_id TEXT NOT NULL, \n"
                + "package_name TEXT NOT NULL, \n"
                + "sku TEXT NOT NULL, \n"
                + "purchase_time INTEGER NOT NULL, \n"
                + "purchase_state INTEGER NOT NULL, \n"
                + "developer_payload TEXT, \n"
                + "token TEXT, \n"
                + "originial_json TEXT, \n"
                + "signature TEXT)";

    /**
     * IF EXISTS lets this run without an error on a database where the table was never created.
     */
    String DDL_DROP_TBL_PREFERENCES = "DROP TABLE IF EXISTS " + TBL_PREFERENCES;

    String DDL_DROP_TBL_IAP_PURCHASES = "DROP TABLE IF EXISTS " + TBL_IAP_PURCHASES;
}
