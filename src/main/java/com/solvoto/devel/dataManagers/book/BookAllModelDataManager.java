/*
 * Keeps a local SQLite cache of per-book server data, where each row pairs a key (a book ID, a
 * plain id, or a user and book pair) with a hash string and the JSON text of a model, except
 * book_all, which stores JSON only. Most cached kinds have a verify method that reports whether a
 * row exists, an insert and an update that write hash and JSON, a select that parses the JSON with
 * the app's shared Gson instance and wraps it with its hash, and a delete. No connection is kept
 * between calls: each data method builds a new DBHelper from the stored Context, runs its
 * statement and closes it, so that Context is the only shared state. Exceptions raised inside each
 * method's try block are logged with Log.e and not rethrown, so callers get false, null or a
 * possibly unfilled holder instead. Deleting a content config first reads it to find and remove
 * the content row it points to.
 */
package com.solvoto.devel.dataManagers.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvoto.devel.model.announcements.AnnouncementSummaryListModel;
import com.solvoto.devel.model.announcements.AnnouncementSummaryListResponseHashModel;
import com.solvoto.devel.model.assessment.AssessmentConfigListHashModel;
import com.solvoto.devel.model.assessment.AssessmentConfigListModel;
import com.solvoto.devel.model.assessment.AssessmentProgressListModel;
import com.solvoto.devel.model.assessment.UserAssessmentProgressListHashModel;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureListModel;
import com.solvoto.devel.model.book.BookPosterHashModel;
import com.solvoto.devel.model.book.BookPosterModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentConfigModel;
import com.solvoto.devel.model.book.ContentHashModel;
import com.solvoto.devel.model.book.ContentModel;
import com.solvoto.devel.model.book.LiveStreamConfigHashModel;
import com.solvoto.devel.model.book.LiveStreamConfigModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityConfigModel;
import com.solvoto.devel.model.contact.ContactDetailsHashModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.contact.ContactsConfigHashModel;
import com.solvoto.devel.model.contact.ContactsConfigModel;
import com.solvoto.devel.model.survey.SurveyConfigListHashModel;
import com.solvoto.devel.model.survey.SurveyConfigListModel;
import com.solvoto.devel.model.survey.SurveyProgressListHashModel;
import com.solvoto.devel.model.survey.SurveyProgressListModel;
import com.solvoto.devel.model.user.BookUserProfileConfigModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

/**
 * Holds no cursor, database handle or cached model between calls; the Context passed to the
 * constructor is its only state, so an instance can be kept for reuse or created per call without
 * changing what any method returns.
 */
public class BookAllModelDataManager {

    /**
     * Read by every data method to construct a fresh DBHelper; being public and non-final,
     * reassigning it after construction changes the Context that all later calls on this instance
     * hand to DBHelper.
     */
    public Context context;

    /**
     * Only stores the Context; no database work happens until one of the methods is called, so
     * constructing an instance does not touch storage.
     */
    public BookAllModelDataManager(Context context) {
        this.context = context;
    }

    /**
     * Checks book_all for a row keyed by bookID, concatenating the int straight into the SQL, so
     * 42 yields WHERE book_id = 42 and -1 yields WHERE book_id = -1. Only the row count decides
     * the answer; the selected json column is never read from the cursor, so a row with empty or
     * NULL json still counts as present.
     */
    public boolean verifyBookAll(int bookID) {
        // Starts false so that both an empty result and an exception thrown by query or getCount
        // end as false; callers cannot tell a missing row from a failed lookup.
        boolean isExist = false;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT json FROM book_all WHERE book_id = "
                        + bookID;
        Cursor cursor = null;

        try {
            // The SQL text goes to DBHelper.query, and the Cursor it returns is checked for null
            // below, where a null cursor is treated the same as a result with no rows.
            cursor = dbHelper.query(query);
            // Any positive count gives true: one row or several rows sharing the same book_id both
            // report presence, since nothing here checks that the key is unique.
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            // Logged and swallowed: the method returns normally with isExist still false, so an
            // exception never reaches the caller.
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            // The finally block runs on success and failure alike; the cursor is closed first,
            // only when it was obtained and is still open, and the helper is closed after it, so
            // no cursor outlives the call.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Same presence check as verifyBookAll, against the announcements table keyed by book_id; only
     * the row count is used, so the value in the hash column does not affect the result.
     */
    public boolean verifyAnnouncement(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM announcements WHERE book_id = "
                        + bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Looks up book_poster by its id column rather than book_id, so the value passed must be the
     * one given to insertBookPoster, updateBookPoster, selectBookPoster and deletePoster, which
     * all match on id too.
     */
    public boolean verifyBookPoster(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM book_poster WHERE id = "
                        + bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }


    /**
     * Presence check for assessment_progress by book_id; it pairs with insertAssessmentProgress
     * and updateAssessmentProgress, which write the same key, and selectAssessmentProgress, which
     * reads it back.
     */
    public boolean verifyAssessmentProgress(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM assessment_progress WHERE book_id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for assessment_config by book_id. A true result means at least one row
     * exists; selectAssessmentConfig would then return the hash and parsed model of the last
     * matching row the cursor yields.
     */
    public boolean verifyAssessmentConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM assessment_config WHERE book_id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Matches book_survey_progress on its id column even though the parameter is called bookID;
     * insertSurveyProgress stores its bookID argument into id, so the same value keys the table
     * across its methods.
     */
    public boolean verifySurveyProgress(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM book_survey_progress WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for book_survey_config, also keyed by id; insertSurveyConfig,
     * updateSurveyConfig, selectSurveyConfig and deleteSurveyConfig all use that column.
     */
    public boolean verifySurveyConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM book_survey_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Checks user_data_profile by book_id. insertUserDataProfile takes a parameter named id but
     * stores it into book_id, so the value given there is the one this method must receive.
     */
    public boolean verifyUserDataProfile(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM user_data_profile WHERE book_id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for the features table by book_id; the int goes into the SQL unquoted, so 8
     * produces WHERE book_id = 8.
     */
    public boolean verifyFeatures(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM features WHERE book_id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Checks community_config by id. forum_config and support_config have their own checks below
     * with the same shape, each keyed by id as well.
     */
    public boolean verifyCommunityConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM community_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for forum_config keyed by id; its rows are later parsed with
     * CommunityConfigModel in selectForumConfig, the same model used for community_config.
     */
    public boolean verifyForumConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM forum_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for support_config keyed by id; selectSupportConfig also parses its rows with
     * CommunityConfigModel.
     */
    public boolean verifySupportConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM support_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for contacts_config by id, the key the insert, update, select and delete for
     * that table all use.
     */
    public boolean verifyContactsConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM contacts_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Unlike the other checks, user_contact rows are identified by the pair user_id and book_id
     * joined with AND; for userID 5 and bookID 9 the SQL ends WHERE user_id = 5 AND book_id = 9,
     * so a row for another user of the same book does not count.
     */
    public boolean verifyContact(int userID, int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM user_contact WHERE user_id = " +
                        userID +
                        " AND book_id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for book_config_model keyed by book_id; insertBookConfig, updateBookConfig,
     * selectBookConfigById and deleteBookConfig all address rows through that same column.
     */
    public boolean verifyBookConfig(int primaryKey) {
        boolean isExist = false;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT hash FROM book_config_model WHERE book_id = "
                        + primaryKey;

        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::verifyBookConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Checks content_model by content_id, the key that deleteContent uses when deleteContentConfig
     * removes the content row a config points to.
     */
    public boolean verifyContent(int primaryKey) {
        boolean isExist = false;
        DBHelper dbHelper = new DBHelper(this.context);

        // Integer.toString produces the same text as plain concatenation, so 305 becomes
        // content_id = 305.
        String query =
                "SELECT hash FROM content_model WHERE content_id = "
                        + Integer.toString(primaryKey);

        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::verifyContentConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Checks content_config_model by owner_book_id, so the argument here is a book ID, not the
     * content ID that verifyContent expects.
     */
    public boolean verifyContentConfig(int primaryKey) {
        boolean isExist = false;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT hash FROM content_config_model WHERE owner_book_id = "
                        + Integer.toString(primaryKey);

        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::verifyContentConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    /**
     * Presence check for live_stream_config keyed by id, the same column that
     * insertLiveStreamConfig, updateLiveStreamConfig and selectLiveStreamConfig use.
     */
    public boolean verifyLiveStreamConfig(int bookID) {
        boolean isExist = false;

        DBHelper dbHelper = new DBHelper(this.context);

        String query =
                "SELECT hash FROM live_stream_config WHERE id = " +
                        bookID;

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return isExist;
    }

    //***********************INSERT********************/
    public void insertBookConfig(int primaryKey, String hash, String json) {
        // Adds a book_config_model row with string-built SQL: the key is written as a bare number,
        // and hash and json are each passed through DBHelper.getDBStr and then wrapped in single
        // quotes, so key 7 yields VALUES(7,'…','…'). No existence check happens here;
        // verifyBookConfig reports whether a row is already present and updateBookConfig rewrites
        // one in place.
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "INSERT INTO book_config_model  (book_id,hash,json) VALUES("
                        + Integer.toString(primaryKey)
                        + ",'"
                        + DBHelper.getDBStr(hash)
                        + "','"
                        + DBHelper.getDBStr(json)
                        + "')";
        try {
            // Runs the statement through DBHelper.execute; an exception from it is logged and the
            // helper is still closed in finally, so the caller receives no sign that the insert
            // did not happen.
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::insertBookConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Same string-built INSERT as insertBookConfig, but into content_model keyed by content_id;
     * deleteContent later removes rows by this same key.
     */
    public void insertContent(int primaryKey, String hash, String json) {
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "INSERT INTO content_model  (content_id,hash,json) VALUES("
                        + Integer.toString(primaryKey)
                        + ",'"
                        + DBHelper.getDBStr(hash)
                        + "','"
                        + DBHelper.getDBStr(json)
                        + "')";
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::insertContent() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Inserts into content_config_model keyed by owner_book_id. The stored JSON is what
     * deleteContentConfig later parses to read the model's id, so that id has to match the
     * content_id given to insertContent for the cascade to find the content row.
     */
    public void insertContentConfig(int primaryKey, String hash, String json) {
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "INSERT INTO content_config_model  (owner_book_id,hash,json) VALUES("
                        + Integer.toString(primaryKey)
                        + ",'"
                        + DBHelper.getDBStr(hash)
                        + "','"
                        + DBHelper.getDBStr(json)
                        + "')";
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::insertContentConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    //**********************UPDATE*************************/
    public void updateBookConfig(int primaryKey, String hash, String json) {
        // Rewrites hash and json on every book_config_model row whose book_id matches; when none
        // matches the statement changes zero rows and nothing is logged, so the row has to exist
        // already for the new values to be kept.
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "UPDATE book_config_model SET hash = '"
                        + DBHelper.getDBStr(hash)
                        + "',json = '"
                        + DBHelper.getDBStr(json)
                        + "' WHERE book_id = "
                        + Integer.toString(primaryKey);
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::updateBookConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Overwrites hash and json of content_model rows with the given content_id, building the SQL
     * with getDBStr and single quotes the same way the inserts do.
     */
    public void updateContent(int primaryKey, String hash, String json) {
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "UPDATE content_model SET hash = '"
                        + DBHelper.getDBStr(hash)
                        + "',json = '"
                        + DBHelper.getDBStr(json)
                        + "' WHERE content_id = "
                        + Integer.toString(primaryKey);
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::updateContent() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Updates content_config_model by owner_book_id. If the new JSON carries a different id than
     * before, a later deleteContentConfig removes the content row named by the new id, not the old
     * one.
     */
    public void updateContentConfig(int primaryKey, String hash, String json) {
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "UPDATE content_config_model SET hash = '"
                        + DBHelper.getDBStr(hash)
                        + "',json = '"
                        + DBHelper.getDBStr(json)
                        + "' WHERE owner_book_id = "
                        + Integer.toString(primaryKey);
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::updateBookConfig() FAILED: " + e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    //***********************SELECT**************************/
    public BookConfigHashModel selectBookConfigById(int primaryKey) {
        // Returns null when no row matches, otherwise a new BookConfigHashModel holding the stored
        // hash and the Gson-parsed json. Column indexes follow the SELECT order: index 0 is hash
        // and index 1 is json.
        BookConfigHashModel hashModel = null;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT hash,json FROM book_config_model WHERE book_id = "
                        + Integer.toString(primaryKey);
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Each row builds a fresh holder and replaces the previous one, so when
                    // several rows share a book_id the last row the cursor returns is the one
                    // handed back.
                    while (cursor.moveToNext()) {
                        hashModel = new BookConfigHashModel();

                        // Parsing happens before setHash; if Gson throws on malformed json, the
                        // holder created just above is returned with neither hash nor data set,
                        // rather than null.
                        BookConfigModel bookConfigModel =
                                KnowledgeApp.getInstance()
                                        .getGsonInstance()
                                        .fromJson(cursor.getString(1), BookConfigModel.class);

                        hashModel.setHash(cursor.getString(0));
                        hashModel.setData(bookConfigModel);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::selectBookConfigById() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return hashModel;
    }

    /**
     * Looks up content_model by content_id and, like selectBookConfigById, returns null for no
     * match and the holder built from the last row when several match.
     */
    public ContentHashModel selectContentById(int primaryKey) {
        ContentHashModel hashModel = null;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT hash,json FROM content_model WHERE content_id = "
                        + Integer.toString(primaryKey);
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        hashModel = new ContentHashModel();
                        // Gson parses the json column into a ContentModel; because the parse comes
                        // before setHash, a parse failure leaves a non-null holder with nothing
                        // set.
                        ContentModel contentModel =
                                KnowledgeApp.getInstance()
                                        .getGsonInstance()
                                        .fromJson(cursor.getString(1), ContentModel.class);

                        hashModel.setHash(cursor.getString(0));
                        hashModel.setData(contentModel);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::selectContentById() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return hashModel;
    }

    /**
     * Reads content_config_model by owner_book_id; deleteContentConfig relies on it to learn which
     * content row belongs to a book before that config row is removed.
     */
    public ContentConfigHashModel selectContentConfigById(int primaryKey) {
        ContentConfigHashModel hashModel = null;
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "SELECT hash,json FROM content_config_model WHERE owner_book_id = "
                        + Integer.toString(primaryKey);
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // A new holder per row means only the last matching row survives; with two
                        // config rows for one book, only the second row's model, and so only its
                        // id, reaches deleteContentConfig.
                        hashModel = new ContentConfigHashModel();
                        ContentConfigModel contentConfigModel =
                                KnowledgeApp.getInstance()
                                        .getGsonInstance()
                                        .fromJson(cursor.getString(1), ContentConfigModel.class);

                        hashModel.setHash(cursor.getString(0));
                        hashModel.setData(contentConfigModel);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(
                    this.getClass().getSimpleName(),
                    "::selectContentConfigById() FAILED: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return hashModel;
    }

    //***********************DELETE***************************/
    public void deleteBookConfig(int primaryKey) {
        // Removes every book_config_model row with this book_id; a key with no rows changes
        // nothing, and an exception from execute is logged, not thrown.
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM book_config_model WHERE book_id = "
                        + Integer.toString(primaryKey);
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Private and called only from deleteContentConfig; removes content_model rows by content_id,
     * a value taken from a parsed content config rather than given by an outside caller.
     */
    private void deleteContent(int primaryKey) {
        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM content_model WHERE content_id = "
                        + Integer.toString(primaryKey);
        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Cascades one level: the config for owner book primaryKey is read first to learn its content
     * id, that content row is deleted, then the config rows go. For book 12 whose stored config
     * JSON has id 305, content_model row 305 is removed, then content_config_model rows with
     * owner_book_id 12.
     */
    public void deleteContentConfig(int primaryKey) {
        // The select has to run before the config delete below; once the config row is gone its
        // content id can no longer be read, and the content row would stay in content_model.
        ContentConfigHashModel modelHashModel = selectContentConfigById(primaryKey);
        // When the config is absent, failed to load or parsed to no data, only the content step is
        // skipped; the config delete further down still runs.
        if (modelHashModel != null) {
            if (modelHashModel.getData() != null) {
                ContentConfigModel contentConfigModel = modelHashModel.getData();
                // deleteContent opens and closes its own DBHelper, so the two deletes run as
                // separate statements with no shared transaction; the content row may already be
                // gone if the config delete then throws.
                deleteContent(contentConfigModel.getId());
            }
        }

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM content_config_model WHERE owner_book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }


    /**
     * Removes all features rows for the book_id; returns normally after logging if execute throws,
     * so selectFeatures may still find the rows afterwards.
     */
    public void deleteFeatures(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM features WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes the book_all entry for the book; because verifyBookAll only counts rows, it reports
     * false for this book afterwards and selectBookAll returns null.
     */
    public void deleteBookAll(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM book_all WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Removes announcements by book_id; after this selectAnnouncement returns a freshly built
     * holder with nothing set rather than null.
     */
    public void deleteAnnouncements(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM announcements WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Clears every assessment_config row for the book_id, the key insertAssessmentConfig stores.
     */
    public void deleteAssessmentConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM assessment_config WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Clears every assessment_progress row for the book_id, the key insertAssessmentProgress
     * stores.
     */
    public void deleteAssessmentProgress(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM assessment_progress WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes from book_poster by id, the same column insertBookPoster fills and selectBookPoster
     * reads.
     */
    public void deletePoster(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM book_poster WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes from book_survey_progress by id; the argument is the value insertSurveyProgress
     * stored there from its bookID parameter.
     */
    public void deleteSurveyProgress(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM book_survey_progress WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes from book_survey_config by id, matching the column that insertSurveyConfig fills
     * from its bookID parameter.
     */
    public void deleteSurveyConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM book_survey_config WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes user_data_profile rows by book_id; selectUserDataProfile returns null for this key
     * afterwards.
     */
    public void deleteUserDataProfile(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM user_data_profile WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes community_config rows by id.
     */
    public void deleteCommunityConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM community_config WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }


    /**
     * Deletes forum_config rows by id.
     */
    public void deleteForumConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM forum_config WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }


    /**
     * Deletes support_config rows by id.
     */
    public void deleteSupportConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM support_config WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Deletes contacts_config rows by id.
     */
    public void deleteContactsConfig(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM contacts_config WHERE id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Unlike verifyContact, updateContact and selectContactDetails, which need both user_id and
     * book_id, this matches book_id alone, so it removes the contact rows of every user stored for
     * that book.
     */
    public void deleteContacts(int primaryKey) {

        DBHelper dbHelper = new DBHelper(this.context);
        String query =
                "DELETE FROM user_contact WHERE book_id = "
                        + Integer.toString(primaryKey);

        try {
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Writes through ContentValues and SQLiteDatabase.insert instead of string-built SQL, so hash
     * and json go in as bound values without DBHelper.getDBStr, and a null string is stored as SQL
     * NULL. The row id db.insert returns, -1 on failure, is not used.
     */
    public void insertAnnouncement(int bookID, String hashStr, String jsonStr) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", bookID);
            cv.put("hash", hashStr);
            cv.put("json", jsonStr);
            db.insert("announcements", null, cv);
            // The database object is closed before the helper; both closes sit inside the try
            // after the insert call.
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into book_poster with the key in the id column, which verifyBookPoster,
     * selectBookPoster and deletePoster also match on.
     */
    public void insertBookPoster(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("book_poster", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Stores an assessment_config row keyed by book_id through bound ContentValues; no check is
     * made for an existing row with that key.
     */
    public void insertAssessmentConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", bookID);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("assessment_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Stores an assessment_progress row keyed by book_id; no check is made for an existing row
     * with that key.
     */
    public void insertAssessmentProgress(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", bookID);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("assessment_progress", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * The bookID parameter is stored in the id column of book_survey_config, the column every
     * other survey config method filters on.
     */
    public void insertSurveyConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", bookID);
            cv.put("hash", hash);
            // json is stored as given here, as it is in updateSurveyConfig. The stored text is
            // what selectSurveyConfig hands to Gson, so insert and update must keep using the
            // same form.
            cv.put("json", json);
            db.insert("book_survey_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }


    /**
     * Same shape as insertSurveyConfig for book_survey_progress: the bookID argument goes into the
     * id column.
     */
    public void insertSurveyProgress(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", bookID);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("book_survey_progress", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * The parameter named id is stored in the book_id column, the column verifyUserDataProfile,
     * updateUserDataProfile and selectUserDataProfile filter on.
     */
    public void insertUserDataProfile(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("user_data_profile", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }


    /**
     * book_all rows carry only book_id and json, with no hash column; selectBookAll parses that
     * json into a BookAllModel.
     */
    public void insertBookAll(int bookID, String jsonStr) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", bookID);
            cv.put("json", jsonStr);
            db.insert("book_all", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Stores a features row keyed by book_id with bound hash and json values.
     */
    public void insertFeatures(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("book_id", bookID);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("features", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Replaces only the json of book_all rows for the book. The filter is concatenated with no
     * whereArgs, so bookID 42 gives the clause book_id=42; the row count db.update returns is
     * dropped, so zero matches raises nothing.
     */
    public void updateBookAll(int bookID, String jsonStr) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("json", jsonStr);

            String filter = "book_id=" + bookID;
            db.update("book_all", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into community_config with the key in the id column.
     */
    public void insertCommunityConfig(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("community_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into forum_config with the key in the id column.
     */
    public void insertForumConfig(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("forum_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into support_config with the key in the id column.
     */
    public void insertSupportConfig(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("support_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into contacts_config with the key in the id column.
     */
    public void insertContactsConfig(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("contacts_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Stores both user_id and book_id; lookups and updates need the same pair, while
     * deleteContacts matches book_id only.
     */
    public void insertContact(int userID, int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_id", userID);
            cv.put("book_id", bookID);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("user_contact", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Inserts into live_stream_config with the key in the id column.
     */
    public void insertLiveStreamConfig(int id, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("hash", hash);
            cv.put("json", json);
            db.insert("live_stream_config", null, cv);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Uses string-built SQL through DBHelper.execute, unlike insertAnnouncement, so hash and json
     * pass through DBHelper.getDBStr and single quotes here; the stored text is what
     * selectAnnouncement reads back.
     */
    public void updateAnnouncement(int bookID, String hash, String json) {
        DBHelper dbHelper = null;
        try {
            String query =
                    "Update announcements SET hash = '"
                            + DBHelper.getDBStr(hash)
                            + "',json = '"
                            + DBHelper.getDBStr(json)
                            + "' WHERE book_id = "
                            + bookID;
            // The helper is created after the query string is built, and its close sits after the
            // try/catch rather than in a finally, so it also runs after a logged execute failure.
            dbHelper = new DBHelper(this.context);
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
        dbHelper.close();
    }

    /**
     * Updates book_poster by id with the same string-built SQL shape as updateAnnouncement.
     */
    public void updateBookPoster(int id, String hash, String json) {
        DBHelper dbHelper = null;
        try {
            String query =
                    "Update book_poster SET hash = '"
                            + DBHelper.getDBStr(hash)
                            + "',json = '"
                            + DBHelper.getDBStr(json)
                            + "' WHERE id = "
                            + id;
            dbHelper = new DBHelper(this.context);
            dbHelper.execute(query);
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
        dbHelper.close();
    }

    /**
     * Sets hash and json on assessment_config rows matching book_id; with bookID 3 the whereClause
     * is book_id=3, and with no matching row the update changes nothing.
     */
    public void updateAssessmentConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "book_id=" + bookID;
            db.update("assessment_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on assessment_progress rows whose book_id matches.
     */
    public void updateAssessmentProgress(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "book_id=" + bookID;
            db.update("assessment_progress", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on book_survey_config rows whose id equals the bookID argument.
     */
    public void updateSurveyConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("book_survey_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: insert()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on book_survey_progress rows whose id equals the bookID argument.
     */
    public void updateSurveyProgress(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("book_survey_progress", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on user_data_profile rows matching book_id.
     */
    public void updateUserDataProfile(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "book_id=" + bookID;
            db.update("user_data_profile", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on features rows matching book_id.
     */
    public void updateFeatures(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "book_id=" + bookID;
            db.update("features", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on community_config rows whose id equals the bookID argument.
     */
    public void updateCommunityConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("community_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on forum_config rows whose id equals the bookID argument.
     */
    public void updateForumConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("forum_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on support_config rows whose id equals the bookID argument.
     */
    public void updateSupportConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("support_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on contacts_config rows whose id equals the bookID argument.
     */
    public void updateContactsConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("contacts_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    public void updateContact(int userID, int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            // The filter joins both keys, so userID 5 and bookID 9 give user_id=5 AND book_id=9,
            // changing only that user's row for the book.
            String filter =
                    "user_id="
                            + userID
                            + " AND book_id="
                            + bookID;
            db.update("user_contact", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Sets hash and json on live_stream_config rows whose id equals the bookID argument.
     */
    public void updateLiveStreamConfig(int bookID, String hash, String json) {
        try {
            DBHelper dbHelper = new DBHelper(this.context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hash", hash);
            cv.put("json", json);
            String filter = "id=" + bookID;
            db.update("live_stream_config", cv, filter, null);
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            Log.e(this.getClass() + " :: update()", e.getLocalizedMessage());
        }
    }

    /**
     * Returns a new holder even when no row matches, so callers have to test its hash or data
     * rather than null. With several rows the loop overwrites hash and data each time, leaving the
     * last row's values.
     */
    public AnnouncementSummaryListResponseHashModel selectAnnouncement(int bookID) {
        AnnouncementSummaryListResponseHashModel announcementsResponseHashModel =
                new AnnouncementSummaryListResponseHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM announcements WHERE book_id = "
                            + bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // The hash is set before the json is examined, so a failure while parsing
                    // still leaves this row's hash on the holder.
                    announcementsResponseHashModel.setHash(cursor.getString(0));

                    AnnouncementSummaryListModel announcementsModel = null;
                    // An empty json string skips Gson and stores null data with the hash kept; a
                    // NULL json column makes equals throw, which the catch logs, leaving the hash
                    // set and data unchanged.
                    if (!cursor.getString(1).equals("")) {
                        announcementsModel =
                                KnowledgeApp.getInstance()
                                        .getGsonInstance()
                                        .fromJson(cursor.getString(1), AnnouncementSummaryListModel.class);
                    }
                    announcementsResponseHashModel.setData(announcementsModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return announcementsResponseHashModel;
    }

    /**
     * Returns null when book_all has no row for the book; otherwise the last row's json parsed by
     * Gson into BookAllModel. Only column 0 is selected because the table holds no hash.
     */
    public BookAllModel selectBookAll(int bookID) {
        BookAllModel bookAllModel = null;
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT json FROM book_all WHERE book_id = "
                            + bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bookAllModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(0), BookAllModel.class);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return bookAllModel;
    }

    /**
     * Returns a new BookPosterHashModel even with no row. setHash runs before parsing, so
     * malformed json leaves the holder with this row's hash and data from an earlier row or none
     * at all.
     */
    public BookPosterHashModel selectBookPoster(int id) {
        BookPosterHashModel bookPosterHashModel = new BookPosterHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM book_poster WHERE id = "
                            + id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bookPosterHashModel.setHash(cursor.getString(0));
                    BookPosterModel bookPosterModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), BookPosterModel.class);
                    bookPosterHashModel.setData(bookPosterModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return bookPosterHashModel;
    }


    /**
     * Empty holder when no assessment_config row exists; otherwise the hash and parsed
     * AssessmentConfigListModel of the last matching row, with the hash set ahead of parsing.
     */
    public AssessmentConfigListHashModel selectAssessmentConfig(int bookID) {
        AssessmentConfigListHashModel assessmentConfigListHashModel =
                new AssessmentConfigListHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM assessment_config WHERE book_id = " +
                            bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    assessmentConfigListHashModel.setHash(cursor.getString(0));
                    AssessmentConfigListModel assessmentConfigListModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), AssessmentConfigListModel.class);
                    assessmentConfigListHashModel.setData(assessmentConfigListModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return assessmentConfigListHashModel;
    }

    /**
     * Reads assessment_progress by book_id and parses json into AssessmentProgressListModel,
     * wrapped in a holder built up front, so no match returns that unfilled holder.
     */
    public UserAssessmentProgressListHashModel selectAssessmentProgress(int bookID) {
        UserAssessmentProgressListHashModel assessmentProgressListHashModel =
                new UserAssessmentProgressListHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM assessment_progress WHERE book_id = " +
                            bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    assessmentProgressListHashModel.setHash(cursor.getString(0));
                    AssessmentProgressListModel assessmentProgressListModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(
                                            cursor.getString(1), AssessmentProgressListModel.class);
                    assessmentProgressListHashModel.setData(assessmentProgressListModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return assessmentProgressListHashModel;
    }


    /**
     * Reads book_survey_config by id; returns the prebuilt holder, unfilled when no row matches,
     * otherwise holding the last row's hash and parsed SurveyConfigListModel.
     */
    public SurveyConfigListHashModel selectSurveyConfig(int bookID) {
        SurveyConfigListHashModel surveyConfigListHashModel = new SurveyConfigListHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM book_survey_config WHERE id = " +
                            bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    surveyConfigListHashModel.setHash(cursor.getString(0));
                    SurveyConfigListModel surveyConfigListModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), SurveyConfigListModel.class);
                    surveyConfigListHashModel.setData(surveyConfigListModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return surveyConfigListHashModel;
    }


    /**
     * Reads book_survey_progress by id; as with the other prebuilt-holder selects, the hash is set
     * before Gson parses the json into SurveyProgressListModel.
     */
    public SurveyProgressListHashModel selectSurveyProgress(int bookID) {
        SurveyProgressListHashModel surveyProgressListHashModel = new SurveyProgressListHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM book_survey_progress WHERE id = " +
                            bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    surveyProgressListHashModel.setHash(cursor.getString(0));

                    SurveyProgressListModel surveyProgressListModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), SurveyProgressListModel.class);
                    surveyProgressListHashModel.setData(surveyProgressListModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return surveyProgressListHashModel;
    }


    /**
     * Unlike most selects here, the result stays null until a row is read, so no match gives null;
     * the id parameter is matched against book_id. A parse failure leaves a newly built holder
     * with no hash or data, since setHash follows fromJson.
     */
    public BookUserProfileConfigResponseHashModel selectUserDataProfile(final int id) {

        DBHelper dbHelper = new DBHelper(this.context);
        final String query =
                "SELECT hash, json FROM user_data_profile WHERE book_id = "
                        + id;
        Cursor cursor = null;
        BookUserProfileConfigResponseHashModel userProfileConfigResponseHashModel = null;
        try {
            cursor = dbHelper.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        userProfileConfigResponseHashModel =
                                new BookUserProfileConfigResponseHashModel();

                        BookUserProfileConfigModel userProfileConfigModel =
                                KnowledgeApp.getInstance()
                                        .getGsonInstance()
                                        .fromJson(
                                                cursor.getString(1),
                                                BookUserProfileConfigModel.class);

                        userProfileConfigResponseHashModel.setHash(cursor.getString(0));
                        userProfileConfigResponseHashModel.setData(userProfileConfigModel);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return userProfileConfigResponseHashModel;
    }

    /**
     * Reads features by book_id into a prebuilt BookFeatureListHashModel; no match returns it
     * unfilled, several matches leave the last row's values.
     */
    public BookFeatureListHashModel selectFeatures(int bookID) {
        BookFeatureListHashModel bookFeatureListHashModel = new BookFeatureListHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM features WHERE book_id = " +
                            bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bookFeatureListHashModel.setHash(cursor.getString(0));
                    BookFeatureListModel bookFeatureListModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), BookFeatureListModel.class);
                    bookFeatureListHashModel.setData(bookFeatureListModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return bookFeatureListHashModel;
    }


    /**
     * Reads community_config by id and parses json with CommunityConfigModel into a holder that is
     * returned even when nothing matches.
     */
    public CommunityConfigHashModel selectCommunityConfig(int id) {
        CommunityConfigHashModel configHashModel = new CommunityConfigHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM community_config WHERE id = " +
                            id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    configHashModel.setHash(cursor.getString(0));
                    CommunityConfigModel configModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), CommunityConfigModel.class);
                    configHashModel.setData(configModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return configHashModel;
    }

    /**
     * forum_config rows are parsed with CommunityConfigModel and returned in a
     * CommunityConfigHashModel, the same types selectCommunityConfig uses, so stored forum JSON is
     * read with that model's fields.
     */
    public CommunityConfigHashModel selectForumConfig(int id) {
        CommunityConfigHashModel configHashModel = new CommunityConfigHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM forum_config WHERE id = " +
                            id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    configHashModel.setHash(cursor.getString(0));
                    CommunityConfigModel configModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), CommunityConfigModel.class);
                    configHashModel.setData(configModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return configHashModel;
    }

    /**
     * support_config rows are also parsed as CommunityConfigModel into a CommunityConfigHashModel,
     * keyed by id.
     */
    public CommunityConfigHashModel selectSupportConfig(int id) {
        CommunityConfigHashModel configHashModel = new CommunityConfigHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM support_config WHERE id = "
                            + id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    configHashModel.setHash(cursor.getString(0));
                    CommunityConfigModel configModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), CommunityConfigModel.class);
                    configHashModel.setData(configModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return configHashModel;
    }

    /**
     * Reads contacts_config by id into a prebuilt ContactsConfigHashModel, returned unfilled when
     * no row matches.
     */
    public ContactsConfigHashModel selectContactsConfig(int id) {
        ContactsConfigHashModel configHashModel = new ContactsConfigHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM contacts_config WHERE id = " +
                            id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    configHashModel.setHash(cursor.getString(0));
                    ContactsConfigModel configModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), ContactsConfigModel.class);
                    configHashModel.setData(configModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return configHashModel;
    }

    /**
     * Needs both keys; for userID 5 and bookID 9 only the row with user_id 5 and book_id 9 is
     * read, and the holder comes back unfilled when that pair has no row.
     */
    public ContactDetailsHashModel selectContactDetails(int userID, int bookID) {
        ContactDetailsHashModel contactDetailsHashModel = new ContactDetailsHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM user_contact WHERE user_id = "
                            + userID
                            + " AND book_id = "
                            + bookID;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    contactDetailsHashModel.setHash(cursor.getString(0));
                    ContactDetailsModel detailsModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), ContactDetailsModel.class);
                    contactDetailsHashModel.setData(detailsModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return contactDetailsHashModel;
    }

    /**
     * Reads live_stream_config by id into a prebuilt holder, setting the last matching row's hash
     * and then its parsed LiveStreamConfigModel.
     */
    public LiveStreamConfigHashModel selectLiveStreamConfig(int id) {
        LiveStreamConfigHashModel liveStreamConfigHashModel = new LiveStreamConfigHashModel();
        DBHelper dbHelper = null;
        Cursor cursor = null;
        try {
            String query =
                    "SELECT hash,json FROM live_stream_config WHERE id = " +
                            id;
            dbHelper = new DBHelper(this.context);
            cursor = dbHelper.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    liveStreamConfigHashModel.setHash(cursor.getString(0));
                    LiveStreamConfigModel liveStreamConfigModel =
                            KnowledgeApp.getInstance()
                                    .getGsonInstance()
                                    .fromJson(cursor.getString(1), LiveStreamConfigModel.class);
                    liveStreamConfigHashModel.setData(liveStreamConfigModel);
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbHelper.close();
        }
        return liveStreamConfigHashModel;
    }

}
