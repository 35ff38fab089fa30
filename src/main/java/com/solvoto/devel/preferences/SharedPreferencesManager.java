/*
 * Reads and writes SharedPref values through a content provider at
 * PreferencesContract.Preferences.CONTENT_URI, where each key is a column. initializeData inserts
 * one row of defaults only when a query finds no rows. put updates that column in every row. Each
 * getter queries one column ordered by _ID descending and keeps the value from the last row
 * visited. Booleans are stored as the integers 1 and 0.
 */
package com.solvoto.devel.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solvoto.devel.utils.LogUtils;

import java.util.HashMap;

public class SharedPreferencesManager implements PreferencesManager<SharedPref> {

    private static final String PACKAGE_ID = "com.solvoto";
    private static PreferencesManager instance = null;
    private final HashMap<String, SharedPref> preferences = new HashMap<>();

    protected SharedPreferencesManager() {
    }

    /**
     * Returns the interface type, so callers see only the PreferencesManager methods.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    @Override
    public void initializeData(Context context) {

        LogUtils.i(getClass().getSimpleName(), "SharedPreferencesManager initalizeData()");


        // Seeding happens only when loadPreferences finds no row, so later calls do not insert
        // another row once one exists.
        if(!loadPreferences(context)) {
            ContentValues values = new ContentValues();
            // These first three keys have no SharedPref constant, so the typed getters here cannot
            // read them.
            values.put("has_seen_home_tutorial", 0);
            values.put("has_seen_video_tutorial", 0);
            values.put("has_seen_search_tutorial", 0);
            values.put("has_seen_upgrade_message", 0);
            values.put("has_completed_profile", 0);
            values.put("has_accepted_license", 0);
            values.put("account_email", "");
            values.put("account_user_id", 0);
            values.put("added_to_home_screen", 0);
            values.put("quality_hd", 0);
            values.put("captions", "");
            // Booleans are seeded as 1 or 0 to match put, so 1 here reads back as true.
            values.put("autoplay_next_page", 1);
            values.put("autoexpand_text", 1);
            values.put("last_page_viewed_json", "");
            values.put("last_time_viewed_json", "");
            values.put("last_guide_viewed", 0);
            values.put("last_book_viewed", 0);
            values.put("last_guide_viewed_remote_username", "");
            values.put("last_guide_viewed_remote_lib_prefix", "");
            values.put("level", 0);
            values.put("notifications_enabled_json", "");

            context.getContentResolver().insert(PreferencesContract.Preferences.CONTENT_URI, values);
        }
    }

    private boolean loadPreferences(Context context) {

        Boolean isInitialized = false;

        Cursor c =
                context.getContentResolver()
                        .query(PreferencesContract.Preferences.CONTENT_URI,
                                PreferencesContract.Preferences.PROJECTION_ALL, null, null, BaseColumns._ID + " DESC");
        // A null cursor counts as not initialized, which leads initializeData to insert defaults.
        if (c != null && c.getCount() > 0) {
            isInitialized = true;
        }
        if (c != null) {
            c.close();
        }

        LogUtils.i(getClass().getSimpleName(), "SharedPreferencesManager INITIALIZED = " + Boolean.toString(isInitialized));

        return isInitialized;
    }

    @Override
    public PreferencesManager put(SharedPref pref, Object value, Context context) {

        if (pref == null || value == null) {
            throw new RuntimeException("pref or value is null");
        }

        ContentValues values = new ContentValues();

        // The cast must match the declared type. For example, put(QUALITY_HD, "yes") throws
        // ClassCastException, while true is stored as 1.
        if (pref.getType() == Boolean.class) {
            Integer val = ((Boolean) value) ? 1 : 0;
            values.put(pref.getKey(), val);
        } else if (pref.getType() == Integer.class) {
            values.put(pref.getKey(), (Integer) value);
        } else if (pref.getType() == String.class) {
            values.put(pref.getKey(), (String) value);
        }

        // A null selection applies the update to every row at the URI.
        context.getContentResolver().update(PreferencesContract.Preferences.CONTENT_URI, values, null, null);

        return this;
    }

    @Override
    public boolean getBoolean(SharedPref pref, Context context) {
        if (pref.getType() != Boolean.class) {
            throw new RuntimeException("pref is not type Boolean");
        }

        String [] projection = {pref.getKey()};
        // Returned when the cursor is null or empty. The pref's default text is not used here.
        Boolean result = false;

        Cursor c = context.getContentResolver().query(PreferencesContract.Preferences.CONTENT_URI,
                projection, null, null, BaseColumns._ID + " DESC");
        if (c != null && c.getCount() > 0) {
            // Each row overwrites result, so with _ID descending the value kept comes from the row
            // with the lowest _ID.
            while (c.moveToNext()) {

                int colIndex = c.getColumnIndex(pref.getKey());

                int val = c.getInt(colIndex);

                // Any non-zero integer, such as 2, counts as true.
                result = (val != 0) ? true : false;

            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    @Override
    public int getInt(SharedPref pref, Context context) {
        if (pref.getType() != Integer.class) {
            throw new RuntimeException("pref is not type Integer");
        }

        String [] projection = {pref.getKey()};
        // Returned when there are no rows or the cursor is null.
        Integer result = -1;

        Cursor c = context.getContentResolver().query(PreferencesContract.Preferences.CONTENT_URI,
                projection, null, null, BaseColumns._ID + " DESC");
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                int colIndex = c.getColumnIndex(pref.getKey());
                result = c.getInt(colIndex);
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    @Override
    public String getString(SharedPref pref, Context context) {
        if (pref.getType() != String.class) {
            throw new RuntimeException("pref is not type String");
        }

        String [] projection = {pref.getKey()};
        String result = "";

        Cursor c = context.getContentResolver().query(PreferencesContract.Preferences.CONTENT_URI,
                projection, null, null, BaseColumns._ID + " DESC");
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                int colIndex = c.getColumnIndex(pref.getKey());
                // Cursor.getString returns null for a NULL column, which replaces the "" default.
                result = c.getString(colIndex);
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

}
