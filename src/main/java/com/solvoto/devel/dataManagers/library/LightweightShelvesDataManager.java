/*
 * Keeps one JSON document per site in the lightweight_shelves table, holding a whole
 * LibraryShelfSummaryListModel, and hands out single shelves by deserializing that document with
 * the app-wide Gson. verify, insert, update and delete work on the raw row by a site id argument,
 * getShelves takes the site id too, and the three select methods read it from KnowledgeApp
 * instead. A shelf whose title is null acts as the general shelf: callers see it under the
 * R.string.general_shelf_title text with id -1, and the lookups map that title or id back to the
 * null-title entry. Each method opens and closes its own DBHelper and logs or prints errors rather
 * than throwing.
 */
package com.solvoto.devel.dataManagers.library;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.R;
import com.solvoto.devel.model.library.LibraryShelfSummaryListModel;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

import java.util.List;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

/**
 * Handles data access for the lightweight shelves table
 */
public class LightweightShelvesDataManager {

    /**
     * Used to create each DBHelper and to resolve the general-shelf title string.
     */
    public Context context;

    public LightweightShelvesDataManager(Context context) {
        this.context = context;
    }

    /**
     * Verify that shelves exist for the given site
     * @return result of verification
     */
    public boolean verify(int siteId) {
        // SELECT * is run only for its row count; true when any row exists for the site, false on
        // no rows, a null cursor or an exception.
        DBHelper dbHelper = new DBHelper(context);
        String verifyQuery = "SELECT * FROM " + "lightweight_shelves" + " WHERE " +
                "site_id" + " = " + Integer.toString(siteId);
        Cursor dbDataCursor = null;
        boolean resultOfVerify = false;

        try {
            dbDataCursor = dbHelper.query(verifyQuery);

            if (dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                resultOfVerify = true;
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if ((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        return resultOfVerify;
    }

    /**
     * Insert shelf data for the given site
     * @param json library shelf summary data
     */
    public void insert(int siteId, String json) {
        // The whole JSON document is escaped with DBHelper.getDBStr and quoted; nothing here
        // checks for an existing row for the site, so callers can test verify before choosing
        // insert or update.
        DBHelper dbHelper = new DBHelper(context);
        String insertQuery =
            "INSERT INTO " + "lightweight_shelves" + " (" +
            "site_id" + "," + "json" + ")" +
            " VALUES" + "(" + Integer.toString(siteId) + ", " +
            "'" + DBHelper.getDBStr(json) + "'" + ")";
        try {
            dbHelper.execute(insertQuery);
        } catch (Exception e) {
            Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Update library shelves in db
     * @param json of shelves
     */
    public void update(int siteId, String json){
        // Replaces the JSON on every row for the site; when no row exists nothing is stored, so
        // the first save for a site needs insert.
        DBHelper dbHelper = new DBHelper(context);
        String updateQuery = "UPDATE " + "lightweight_shelves" + " SET " +
                             "json" + " = " + "'" +
                             DBHelper.getDBStr(json) + "'" + " WHERE " +
                             "site_id" + " = " + Integer.toString(siteId);

        try {
            dbHelper.execute(updateQuery);
        } catch (Exception e) {
            Log.e(getClass() + " :: update()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Acquire all shelves
     *
     * @return shelf list
     */
    public List<LibraryShelfSummaryModel> getShelves(int siteId) {
        // Returns the shelves of the stored document for the site, or null when there is no row or
        // the JSON cannot be read.
        DBHelper dbHelper = new DBHelper(context);

        Cursor dbDataCursor = null;
        LibraryShelfSummaryListModel libraryShelfWrapper = null;
        List<LibraryShelfSummaryModel> shelvesToReturn = null;

        String queryShelves = "SELECT " + "json" + " FROM " +
                              "lightweight_shelves" + " WHERE " + "site_id" +
                              " = " + Integer.toString(siteId);

        try {
            dbDataCursor = dbHelper.query(queryShelves);
            if (dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                // If several rows exist for the site, each pass overwrites the wrapper, so only
                // the last document is used.
                while (dbDataCursor.moveToNext()) {
                    libraryShelfWrapper = KnowledgeApp.getInstance().getGsonInstance()
                        .fromJson(dbDataCursor.getString(0), LibraryShelfSummaryListModel.class);
                }
            }
        } catch (Exception e) {
            // Errors are printed rather than logged, and a wrapper parsed before the failure is
            // still used below.
            e.printStackTrace();
        } finally {
            if ((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        if(libraryShelfWrapper != null) {
            shelvesToReturn = libraryShelfWrapper.getShelves();
            // Shelves are edited in place after the cursor is closed. Example: a shelf stored as
            // title null, id 7 is returned with the general_shelf_title text and id -1, so its
            // title is no longer null.
            for (LibraryShelfSummaryModel shelf : shelvesToReturn) {
                if (shelf.getTitle() == null) {
                    shelf.setTitle(context.getString(R.string.general_shelf_title));
                    shelf.setId(-1);
                }
            }
        }

        return shelvesToReturn;
    }

    /**
     * Gets shelf by title. Must deserialize json to select proper shelf.
     */
    public LibraryShelfSummaryModel selectShelfByTitle(final String title) {
        DBHelper dbHelper = new DBHelper(context);
        // The site id comes from KnowledgeApp, not from an argument, so this always searches the
        // current site's document.
        String selectQuery = "SELECT " + "json" + " FROM " +
                             "lightweight_shelves" + " WHERE " + "site_id" +
                             " = " + Integer.toString(KnowledgeApp.getInstance().getSiteId());
        Cursor dbDataCursor = null;
        LibraryShelfSummaryModel libraryShelfModel = null;

        try {
            dbDataCursor = dbHelper.query(selectQuery);

            if (dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                while(dbDataCursor.moveToNext()) {
                    LibraryShelfSummaryListModel librarySummary = KnowledgeApp.getInstance()
                                                                      .getGsonInstance()
                                                                      .fromJson(dbDataCursor.getString(0),
                                                                          LibraryShelfSummaryListModel.class);
                    if(librarySummary != null && librarySummary.getShelves() != null) {
                        List<LibraryShelfSummaryModel> libraryShelves = librarySummary.getShelves();
                        // Func.first picks the first shelf in list order that satisfies the
                        // predicate; with several rows, each row's result replaces the previous
                        // one.
                        libraryShelfModel = Func.first(libraryShelves, new Predicate<LibraryShelfSummaryModel>() {
                            @Override
                            public boolean apply(LibraryShelfSummaryModel libraryShelfSummaryModel) {

                                boolean result = false;

                                // Asking for the general-shelf display title matches the shelf
                                // whose stored title is null, mirroring the mapping in getShelves;
                                // any other title must equal the stored title exactly, case
                                // included.
                                if (title.equals(context.getString(R.string.general_shelf_title))) {
                                    result = libraryShelfSummaryModel.getTitle() == null;
                                }
                                else {
                                    result = title.equals(libraryShelfSummaryModel.getTitle());
                                }

                                return result;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if ((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        // A matched general shelf gets id -1 but keeps its null title, unlike getShelves, which
        // also fills in the display title.
        if(libraryShelfModel != null){
            if(libraryShelfModel.getTitle() == null){
                libraryShelfModel.setId(-1);
            }
        }

        return libraryShelfModel;
    }

    /**
     * Gets shelf by id. Must deserialize json to select proper shelf.
     */
    public LibraryShelfSummaryModel selectShelfById(final int shelfId) {
        DBHelper dbHelper = new DBHelper(context);
        // Like selectShelfByTitle, searches the current site's document as given by KnowledgeApp.
        String selectQuery = "SELECT " + "json" + " FROM " +
            "lightweight_shelves" + " WHERE " + "site_id" +
            " = " + Integer.toString(KnowledgeApp.getInstance().getSiteId());
        Cursor dbDataCursor = null;
        LibraryShelfSummaryModel libraryShelfModel = null;

        try {
            dbDataCursor = dbHelper.query(selectQuery);

            if (dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                while (dbDataCursor.moveToNext()) {
                    LibraryShelfSummaryListModel librarySummary = KnowledgeApp.getInstance()
                                                                      .getGsonInstance()
                                                                      .fromJson(dbDataCursor.getString(0),
                                                                          LibraryShelfSummaryListModel.class);
                    if (librarySummary != null && librarySummary.getShelves() != null) {
                        List<LibraryShelfSummaryModel> libraryShelves = librarySummary.getShelves();
                        libraryShelfModel = Func.first(libraryShelves, new Predicate<LibraryShelfSummaryModel>() {
                            @Override
                            public boolean apply(LibraryShelfSummaryModel libraryShelfSummaryModel) {
                                boolean result = true;
                                // Id -1 stands for the general shelf, so it matches the null-title
                                // entry instead of comparing ids.
                                if (-1 == shelfId) {
                                    if (libraryShelfSummaryModel.getTitle() != null) {
                                        result = false;
                                    }
                                }
                                else {
                                    // getId is compared with null first because it returns a boxed
                                    // value; the comparison with shelfId then unboxes it. Example:
                                    // shelfId 5 skips a shelf with id null and matches the shelf
                                    // with id 5.
                                    if (libraryShelfSummaryModel.getId() == null || libraryShelfSummaryModel.getId() != shelfId) {
                                        result = false;
                                    }
                                }

                                return result;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if ((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        if (libraryShelfModel != null) {
            if (libraryShelfModel.getTitle() == null) {
                libraryShelfModel.setId(-1);
            }
        }

        return libraryShelfModel;
    }

    /**
     * Gets shelf by title and id. Must deserialize json to select proper shelf.
     */
    public LibraryShelfSummaryModel selectShelfByTitleAndId(final String title, final int shelfId) {
        DBHelper dbHelper = new DBHelper(context);
        // Also searches the current site's document from KnowledgeApp; title and id are combined
        // by the predicate below.
        String selectQuery = "SELECT " + "json" + " FROM " +
                             "lightweight_shelves" + " WHERE " + "site_id" +
                             " = " + Integer.toString(KnowledgeApp.getInstance().getSiteId());
        Cursor dbDataCursor = null;
        LibraryShelfSummaryModel libraryShelfModel = null;

        try {
            dbDataCursor = dbHelper.query(selectQuery);

            if (dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                while(dbDataCursor.moveToNext()) {
                    LibraryShelfSummaryListModel librarySummary = KnowledgeApp.getInstance()
                                                                      .getGsonInstance()
                                                                      .fromJson(dbDataCursor.getString(0),
                                                                          LibraryShelfSummaryListModel.class);
                    if(librarySummary != null && librarySummary.getShelves() != null) {
                        List<LibraryShelfSummaryModel> libraryShelves = librarySummary.getShelves();
                        libraryShelfModel = Func.first(libraryShelves, new Predicate<LibraryShelfSummaryModel>() {
                            @Override
                            public boolean apply(LibraryShelfSummaryModel libraryShelfSummaryModel) {

                                boolean result = true;
                                // Rules apply in order: the general-shelf title matches the
                                // null-title shelf whatever the id; otherwise id -1 also matches
                                // the null-title shelf whatever the title; otherwise title and id
                                // must both match. Example: ("Reading", -1) returns the general
                                // shelf, not a shelf titled "Reading".
                                if (title.equals(context.getString(R.string.general_shelf_title))) {
                                    if (libraryShelfSummaryModel.getTitle() != null) {
                                        result = false;
                                    }
                                }
                                else {
                                    if (-1 == shelfId) {
                                        if (libraryShelfSummaryModel.getTitle() != null) {
                                            result = false;
                                        }
                                    }
                                    else {
                                        // A shelf is rejected when either its title differs or its
                                        // id differs, so a shelf with the right title but another
                                        // id is skipped.
                                        if (!title.equals(libraryShelfSummaryModel.getTitle()) ||
                                            (libraryShelfSummaryModel.getId() != shelfId)) {
                                            result = false;
                                        }
                                    }
                                }

                                return result;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if ((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        // Same normalization as the other lookups: the general shelf goes out with id -1 and a
        // null title.
        if(libraryShelfModel != null){
            if(libraryShelfModel.getTitle() == null){
                libraryShelfModel.setId(-1);
            }
        }

        return libraryShelfModel;
    }

    /**
     * Deletes all shelves associated with siteId
     */
    public void delete(int siteId) {
        DBHelper dbHelper = new DBHelper(context);

        // Removes every shelf document stored for the site in one statement; errors are logged and
        // not rethrown.
        String deleteStatement = "DELETE FROM " + "lightweight_shelves" + " WHERE " +
                                 "site_id" + " = " + Integer.toString(siteId);
        try {
            dbHelper.execute(deleteStatement);
        } catch (Exception e) {
            Log.e(getClass() + " :: deleteShelf()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }
}
