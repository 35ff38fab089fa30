/*
 * Stores and reads cached data in two SQLite tables through DBHelper: site_summary, whose rows
 * hold an id, a hash and site JSON, and books_for_sale, whose rows hold an id, a hash and list
 * JSON. Each method builds its own DBHelper from the stored context, runs one statement, and
 * closes what it opened before returning, so no connection state is carried between calls. Errors
 * are caught and logged rather than thrown, so callers get a default instead: false, an empty
 * string, an empty model, or no change. No method combines insert and update, so the choice
 * between them rests on verify or verifyBooksForSale. Stored JSON is parsed back with the app-wide
 * Gson instance from KnowledgeApp.
 */
package com.solvoto.devel.dataManagers.site;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvoto.devel.model.book.BookContentSummaryListModel;
import com.solvoto.devel.model.site.SiteSummaryHashModel;
import com.solvoto.devel.model.site.SiteSummaryModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;
import com.solvoto.devel.utils.LogUtils;

public class SiteDataManger {

    /**
     * Used only to construct the DBHelper that every method opens and closes for its own query.
     */
    public Context context;

    public SiteDataManger(Context context) {
        this.context = context;
    }

    /**
     * Returns true when at least one site_summary row has this id. A query error is logged and
     * yields false, so a failed lookup reads the same as a missing row.
     */
    public boolean verify(int siteId) {
        DBHelper dbHelper = new DBHelper(context);
        String selectQuery = "SELECT id FROM site_summary WHERE id = " + siteId;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = dbHelper.query(selectQuery);
            if (cursor != null) {
                int length = cursor.getCount();
                if (length != 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            // The finally block runs on success and on exception alike, closing the cursor before
            // the helper it came from.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * The id is placed into the SQL text as a number, while hash and site_data go through
     * DBHelper.getDBStr before being wrapped in single quotes. A failure is only logged, so the
     * caller cannot tell whether the row was written.
     */
    public void insertSite(int siteId, String hash, String site_data) {
        DBHelper dbHelper = new DBHelper(context);
        String insertQuery = "INSERT INTO site_summary " +
                " (id,hash,site_data) VALUES(" + siteId + ",'" + DBHelper.getDBStr(hash) + "','" + DBHelper.getDBStr(site_data) + "')";
        try {
            dbHelper.execute(insertQuery);
        } catch (Exception e) {
            Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Overwrites hash and site_data for the row with this id. If no row matches, nothing changes
     * and nothing is reported.
     */
    public void updateSite(int id, String hash, String site_data) {
        DBHelper dbHelper = new DBHelper(context);
        String updateQuery = "Update site_summary SET hash = '" + DBHelper.getDBStr(hash) + "',site_data = '" + DBHelper.getDBStr(site_data) + "'"
                + " WHERE id = " + id;
        try {
            dbHelper.execute(updateQuery);
        } catch (Exception e) {
            LogUtils.e(getClass() + " :: updateBookContentsAndShelfId()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Returns an empty string when no row matches or the query fails. If several rows shared the
     * id, the loop would leave the hash of the last one read.
     */
    public String selectSiteHash(int siteId) {
        DBHelper dbHelper = new DBHelper(context);
        String selectQuery = "SELECT hash FROM site_summary WHERE id = " + siteId;
        Cursor cursor = null;
        String hash = "";
        try {
            cursor = dbHelper.query(selectQuery);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    hash = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return hash;
    }

    /**
     * Always returns a non-null model. With no matching row its hash and data stay unset. Because
     * the hash is set before the JSON in column 1 is parsed, malformed site_data leaves a model
     * with a hash but no data.
     */
    public SiteSummaryHashModel selectBySiteId(int siteId) {
        DBHelper dbHelper = new DBHelper(context);
        String selectQuery = "SELECT hash,site_data FROM site_summary WHERE id = " + siteId;
        Cursor cursor = null;
        SiteSummaryHashModel siteSummaryHashModel = new SiteSummaryHashModel();
        try {
            cursor = dbHelper.query(selectQuery);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    siteSummaryHashModel.setHash(cursor.getString(0));
                    SiteSummaryModel siteSummaryModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(cursor.getString(1), SiteSummaryModel.class);
                    siteSummaryHashModel.setData(siteSummaryModel);
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return siteSummaryHashModel;
    }

    /**
     * Removes every site_summary row with this id; an id with no row leaves the table unchanged.
     */
    public void delete(int siteId) {
        DBHelper dbHelper = new DBHelper(context);
        String deleteQuery = "DELETE FROM site_summary WHERE id = " + siteId;
        try {
            dbHelper.execute(deleteQuery);
        } catch (Exception e) {
            Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }


    /**
     * The same existence check as verify, run against books_for_sale.
     */
    public boolean verifyBooksForSale(int id) {
        DBHelper dbHelper = new DBHelper(context);
        String selectQuery = "SELECT id FROM books_for_sale WHERE id = " + id;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = dbHelper.query(selectQuery);
            if (cursor != null) {
                int length = cursor.getCount();
                if (length != 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * The parameter is matched against books_for_sale.id. Only column 1, the json, is parsed. A
     * fresh empty list model is returned when no row matches, and each row read replaces it, so
     * the last row wins.
     */
    public BookContentSummaryListModel selectBooksForSale(int siteId) {
        DBHelper dbHelper = new DBHelper(context);
        String selectQuery = "SELECT hash,json FROM books_for_sale WHERE id = " + siteId;
        Cursor cursor = null;
        BookContentSummaryListModel bookSummaryListResponseModel = new BookContentSummaryListModel();
        try {
            cursor = dbHelper.query(selectQuery);
            while (cursor.moveToNext()) {
                bookSummaryListResponseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(cursor.getString(1), BookContentSummaryListModel.class);
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return bookSummaryListResponseModel;
    }

    /**
     * Overwrites hash and json for this books_for_sale id; a missing row is left missing, with no
     * error.
     */
    public void updateBooksForSale(int id, String hash, String json) {
        DBHelper dbHelper = new DBHelper(context);
        String updateQuery = "Update books_for_sale SET hash = '" + DBHelper.getDBStr(hash) + "',json = '" + DBHelper.getDBStr(json) + "'"
                + " WHERE id = " + id;
        try {
            dbHelper.execute(updateQuery);
        } catch (Exception e) {
            Log.e(getClass() + " :: update()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Unlike the other writes, this one passes its values through ContentValues to
     * SQLiteDatabase.insert, so they are bound rather than placed into SQL text.
     * SQLiteDatabase.insert reports a constraint failure by returning -1 instead of throwing, so
     * such a failure does not reach this catch.
     */
    public void insertBooksForSale(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("books_for_sale", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }
}
