/*
 * Opens the SQLite file preferences.db and defines its two tables, preferences and purchases.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and calls onUpgrade when the
 * stored version is lower than VERSION. The upgrade path drops both tables and rebuilds them
 * through onCreate, so every stored row is lost when the version goes up.
 */
package com.solvoto.devel.preferences;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for database operations.
 *
 */
public class ContentProvidersDbOpenHelper extends SQLiteOpenHelper {

    private static final String NAME = "preferences.db";

    /**
     * Raising this above 1 makes existing installs run onUpgrade, which erases both tables.
     */
    private static final int VERSION = 1;

    public ContentProvidersDbOpenHelper(Context context) {

        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Flags are stored in INTEGER columns. The six has_ flags and level are NOT NULL, so an
        // insert that leaves any of them out fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS preferences ( \n"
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
                + "notifications_enabled_json TEXT)");

        // purchase_time and purchase_state are INTEGER NOT NULL alongside four required TEXT
        // columns, while developer_payload, token, originial_json and signature may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS purchases ( \n"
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
                + "signature TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS preferences");
        db.execSQL("DROP TABLE IF EXISTS purchases");
        // Reusing onCreate keeps the table definitions in one place, and its IF NOT EXISTS clauses
        // do no harm after the drops.
        onCreate(db);
    }
}
