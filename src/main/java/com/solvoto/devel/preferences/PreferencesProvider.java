/*
 * Exposes the preferences table through the ContentProvider interface. onCreate only creates the
 * helper, and every query, insert, update and delete then goes directly to the helper's database.
 * The Uri is ignored except when insert builds its result, so any Uri served by this provider
 * addresses the same table.
 */
package com.solvoto.devel.preferences;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The Preferences Content Provider that PreferencesContract exposes: the rows of the preferences
 * table in ContentProvidersDbOpenHelper's database, read and written by SharedPreferencesManager.
 */
public class PreferencesProvider extends ContentProvider {
    private static final String TABLE = "preferences";
    private ContentProvidersDbOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only the helper object is built here; getContext() is available once the provider is
        // created.
        helper = new ContentProvidersDbOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order pass straight through to SQLite, with no grouping or
        // having clause.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every Uri, since this provider serves only one table.
        return PreferencesContract.Preferences.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields the given Uri
        // with -1 appended.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; 0 means the selection matched nothing.
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
