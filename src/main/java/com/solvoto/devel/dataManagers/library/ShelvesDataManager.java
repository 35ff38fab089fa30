/*
 * Keeps one hash string per library in the library_content_hash table, keyed by the library id.
 * Each method opens its own DBHelper, runs one concatenated statement and closes everything in
 * finally, logging and swallowing any error. verify reports whether a row exists so a caller can
 * pick insertShelvesHash or updateShelvesHash; neither write checks that itself.
 */
package com.solvoto.devel.dataManagers.library;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.utils.DBHelper;

public class ShelvesDataManager {
    public Context context;

    public ShelvesDataManager(Context context) {
        this.context = context;
    }

    /**
     * True when a hash row exists for this library; a query error is logged and reads as false.
     */
    public boolean verify(int libraryId) {
        boolean result = false;
        DBHelper db = new DBHelper(context);
        String query = "SELECT id FROM library_content_hash WHERE id = " + libraryId;
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            Log.e(getClass() + " :: verify()", ex.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * Adds the row without checking for an existing one; call verify first, since
     * updateShelvesHash only changes a row that is already there.
     */
    public void insertShelvesHash(int libraryId, String hash) {
        DBHelper db = new DBHelper(context);
        String query = "INSERT INTO library_content_hash " +
                " (id,hash) VALUES(" + libraryId + "," +
                "'" + DBHelper.getDBStr(hash) + "')";
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: insert()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Changes nothing when the library has no row yet, and no error is raised for that case.
     */
    public void updateShelvesHash(int libraryId, String hash) {
        DBHelper db = new DBHelper(context);
        String query = "Update library_content_hash SET hash = '" + DBHelper.getDBStr(hash) + "'" + " WHERE id = " + libraryId;
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: update()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Returns the stored hash, or the empty string when no row exists or the query fails, so those
     * two cases look alike to the caller; a NULL hash column comes back as null, and if several
     * rows matched, the last one read wins.
     */
    public String selectShelvesHash(int libraryId) {
        String libraryHash = "";
        DBHelper db = new DBHelper(context);
        String query = "SELECT hash FROM library_content_hash WHERE id = " + libraryId;
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        libraryHash = cursor.getString(0);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(getClass() + " :: select()", ex.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return libraryHash;
    }

    /**
     * Removes this library's hash row; having no row to delete is not an error.
     */
    public void delete(int libraryId) {
        DBHelper db = new DBHelper(context);
        String query = "DELETE FROM library_content_hash" +
                " WHERE id = " + libraryId;
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: delete()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }
}
