/*
 * Reads and writes shelf rows in the library_shelf_model table, where each row holds a shelf id, a
 * title, the owning library's site_id and the shelf's books as a JSON array. Every method builds
 * its SQL by concatenating its arguments, opens its own DBHelper, and closes the cursor and the
 * helper in a finally block, so no connection state is kept between calls. Failures are logged or
 * printed and swallowed: lookups then return false, null or what was gathered so far, and writes
 * simply do nothing. Reads turn books_json into a list of LibraryBookModel through the app-wide
 * Gson instance from KnowledgeApp.
 */
package com.solvoto.devel.dataManagers.library;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvoto.devel.model.library.LibraryBookModel;
import com.solvoto.devel.model.library.LibraryShelfModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShelfDataManager {
    /**
     * Used only to construct a fresh DBHelper in each method.
     */
    public Context context;

    public ShelfDataManager(Context context) {
        this.context = context;
    }

    /**
     * True when a row exists with this id under this library whose title matches ignoring case;
     * COLLATE NOCASE binds to the title comparison only. A query error is logged and reported as
     * false, the same as no match.
     */
    public boolean verify(int shelfId, String title, int libraryId) {
        boolean result = false;
        DBHelper db = new DBHelper(context);
        String query = "SELECT * FROM " +
                "library_shelf_model" + " WHERE " +
                "site_id" + " = " + Integer.toString(libraryId) +
                " AND " + "id" + " = " + Integer.toString(shelfId) +
                " AND " + "title" + " = '" + DBHelper.getDBStr(title) + "' COLLATE NOCASE";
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
     * Writes one new shelf row; json is stored as given, so it must be the JSON array form that
     * the select methods parse back into LibraryBookModel objects. No existence check is made
     * here; verify can be called first to choose between insert and update. Errors are logged, not
     * thrown.
     */
    public void insert(int shelfId, String title, int libraryId, String json) {
        DBHelper db = new DBHelper(context);
        String query = "INSERT INTO " +
                "library_shelf_model" + " (" +
                "id" + "," +
                "title" + "," +
                "site_id" + "," + "books_json" + ")" +
                " VALUES(" + Integer.toString(shelfId) + ",'" +
                DBHelper.getDBStr(title) + "'," + Integer.toString(libraryId) +
                ", '" + DBHelper.getDBStr(json) + "')";
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: insert()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }

    /**
     * The WHERE clause matches on id and on the new title ignoring case, so only a row whose
     * stored title already equals title in some case is changed: shelf 5 stored as "Fiction" and
     * updated with "FICTION" gets its title, site_id and books_json rewritten, while an update
     * with "Drama" touches no row. site_id is not part of the match.
     */
    public void update(int shelfId, String title, int libraryId, String json) {
        DBHelper db = new DBHelper(context);
        String query = "UPDATE " +
                "library_shelf_model" + " SET " +
                "title" + " = '" + DBHelper.getDBStr(title) + "'," +
                "site_id" + " = " + Integer.toString(libraryId) +
                ", " + "books_json" + " = '" + DBHelper.getDBStr(json) + "'" +
                " WHERE " +
                "id" + " = " + Integer.toString(shelfId) +
                " AND " + "title" + " = '" + DBHelper.getDBStr(title) + "' COLLATE NOCASE";
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: update()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Returns this library's shelves as full models, in ascending rowid order; the list is empty
     * when the library has none.
     */
    public ArrayList<LibraryShelfModel> getShelves(int libraryId) {
        ArrayList<LibraryShelfModel> arrayList = null;
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        String query = "SELECT " +
                "id" + ", " +
                "title" + ", " +
                "books_json" +
                " FROM " + "library_shelf_model" +
                " WHERE " + "site_id" + " = " + libraryId +
                " ORDER BY rowid ASC";
        try {
            // Created before the query so that a failure still yields an empty list; an exception
            // part-way through the loop returns the shelves built up to that point.
            arrayList = new ArrayList<>();
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        LibraryShelfModel shelf;
                        // Each row is rebuilt by a second lookup on its title and id, which opens
                        // its own DBHelper while this cursor is still open; that lookup does not
                        // filter on site_id, and it returns null if its own query fails, so the
                        // list can hold null entries.
                        shelf = selectShelfByTitleAndId(cursor.getString(1), cursor.getInt(0));
                        arrayList.add(shelf);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }
        return arrayList;
    }

    /**
     * Matches on title alone, ignoring case and library, so when several rows match the loop keeps
     * overwriting shelf and the last row read wins; returns null when none match or the query
     * fails.
     */
    public LibraryShelfModel selectShelfByTitle(String title) {
        LibraryShelfModel shelf = null;
        DBHelper db = new DBHelper(context);
        String query = "SELECT " +
                "id" + "," +
                "title" + "," +
                "books_json" +
                " FROM " +
                "library_shelf_model" + " WHERE " + "title" + " = '" + DBHelper.getDBStr(title) + "' COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        shelf = new LibraryShelfModel();
                        shelf.setId(cursor.getInt(0));
                        shelf.setTitle(cursor.getString(1));
                        Gson gson = KnowledgeApp.getInstance().getGsonInstance();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds LibraryBookModel objects rather than generic maps.
                        Type listType = new TypeToken<List<LibraryBookModel>>() {
                        }.getType();
                        // A NULL books_json column reads as a null string, which Gson turns into a
                        // null book list.
                        List<LibraryBookModel> books = gson.fromJson(cursor.getString(2), listType);
                        shelf.setBooks(books);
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

        return shelf;
    }

    /**
     * Looks up the shelf by id within one library; the title is not checked. Returns null when no
     * row matches or the query fails, and the last row wins if several match.
     */
    public LibraryShelfModel selectShelfById(int shelfId, int libraryId) {
        LibraryShelfModel shelf = null;
        DBHelper db = new DBHelper(context);
        String query = "SELECT " +
                "id" + "," +
                "title" + "," +
                "books_json" +
                " FROM " +
                "library_shelf_model" + " WHERE " + "id" + " = " + Integer.toString(shelfId) + " AND " + "site_id" + " = " + Integer.toString(libraryId);
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        shelf = new LibraryShelfModel();
                        shelf.setId(cursor.getInt(0));
                        shelf.setTitle(cursor.getString(1));
                        Gson gson = KnowledgeApp.getInstance().getGsonInstance();
                        Type listType = new TypeToken<List<LibraryBookModel>>() {
                        }.getType();
                        List<LibraryBookModel> books = gson.fromJson(cursor.getString(2), listType);
                        shelf.setBooks(books);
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

        return shelf;
    }

    /**
     * The per-row lookup used by getShelves: id must match exactly and title ignoring case, across
     * all libraries; null on no match or error, and the last matching row wins.
     */
    public LibraryShelfModel selectShelfByTitleAndId(String title, int shelfId) {
        LibraryShelfModel shelf = null;
        DBHelper db = new DBHelper(context);
        String query = "SELECT " +
                "id" + "," +
                "title" + "," +
                "books_json" +
                " FROM " +
                "library_shelf_model" + " WHERE " + "id" + " = " + Integer.toString(shelfId)
                + " AND " + "title" + " = '" + DBHelper.getDBStr(title) + "' COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        shelf = new LibraryShelfModel();
                        shelf.setId(cursor.getInt(0));
                        shelf.setTitle(cursor.getString(1));
                        Gson gson = KnowledgeApp.getInstance().getGsonInstance();
                        Type listType = new TypeToken<List<LibraryBookModel>>() {
                        }.getType();
                        List<LibraryBookModel> books = gson.fromJson(cursor.getString(2), listType);
                        shelf.setBooks(books);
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

        return shelf;
    }

    /**
     * Removes every row whose title matches ignoring case, in any library, e.g. "fiction" removes
     * both a "Fiction" and a "FICTION" shelf.
     */
    public void deleteShelf(String shelfTitle) {
        DBHelper db = new DBHelper(context);
        String query = "DELETE FROM " + "library_shelf_model" +
                " WHERE " + "title" +
                " = '" + DBHelper.getDBStr(shelfTitle) + "' COLLATE NOCASE";
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: deleteShelf()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }

    /**
     * COLLATE NOCASE applies only to the title test, so id must still match exactly; as in the
     * single-argument form, rows in every library are candidates.
     */
    public void deleteShelf(String shelfTitle, int shelfId) {
        DBHelper db = new DBHelper(context);
        String query = "DELETE FROM " + "library_shelf_model" +
                " WHERE " + "title" +
                " = '" + DBHelper.getDBStr(shelfTitle) + "' COLLATE NOCASE " +
                " AND " + "id" + " = " + Integer.toString(shelfId);
        try {
            db.execute(query);
        } catch (Exception ex) {
            Log.e(getClass() + " :: deleteShelf()", ex.getLocalizedMessage());
        } finally {
            db.close();
        }
    }
}
