/*
 * Stores and reads per-user records of a community in the community_user_data table, keyed by
 * community id and user id, each holding a hash string and a JSON blob. Every method opens its own
 * DBHelper, builds one SQL string with the ids concatenated in and string values passed through
 * DBHelper.getDBStr, runs it, and closes the cursor and helper in a finally block. Errors are
 * logged and swallowed, so callers get false, null, zero or no effect instead of an exception.
 * Nothing in this class stops two rows for one pair, so a caller choosing between insertUser and
 * updateUser can test verifyUser first.
 */
package com.solvoto.devel.dataManagers.community;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityUsersDataManager {

    /**
     * Used only to construct the DBHelper that each method opens and closes for itself.
     */
    public Context context;

    public CommunityUsersDataManager(Context context) {
        this.context = context;
    }

    /**
     * Returns true when at least one row exists for the community and user pair; a null cursor,
     * zero rows or any exception all give false.
     */
    public boolean verifyUser(int communityId, int userId) {
        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "SELECT hash FROM community_user_data WHERE community_id = " + communityId + " AND user_id = " +
                         userId;
        Cursor dbDataCursor = null;
        boolean recordExists = false;

        try {
            dbDataCursor = dbHelper.query(userSQL);
            // Only the row count matters here; the selected hash column is never read.
            if(dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                recordExists = true;
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
        } finally {
            if((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        return recordExists;
    }

    public void insertUser(int communityId, int userId, String hash, String json) {

        // Adds a new row without checking for an existing one; hash and json are escaped by
        // DBHelper.getDBStr and wrapped in single quotes, while the ids go in as plain numbers.
        DBHelper dbHelper = new DBHelper(context);
        String userSQL =
            "INSERT INTO community_user_data  (community_id,user_id,hash,json) " + "VALUES(" + communityId + "," + userId + ",'" +
            DBHelper.getDBStr(hash) + "','" + DBHelper.getDBStr(json) + "')";
        try {
            dbHelper.execute(userSQL);
        } catch (Exception e) {
            Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    public void updateUser(int communityId, int userId, String hash, String json) {

        // Overwrites hash and json on every row matching the pair; when no row matches, the
        // statement changes nothing and does not create one, so a first save needs insertUser.
        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "Update community_user_data SET hash = '" + DBHelper.getDBStr(hash) + "', " +
                         "json = '" + DBHelper.getDBStr(json) + "' " + "WHERE " +
                         "community_id = " + communityId + " AND user_id" +
                         " = " + userId;

        try {
            dbHelper.execute(userSQL);
        } catch (Exception e) {
            // Logs the exception's string form, which includes its class name, rather than only
            // its localized message as the other methods do.
            Log.e(getClass() + " :: update()", " " + e);
        } finally {
            dbHelper.close();
        }
    }

    public CommunityUserHashModel selectUserById(int communityId, int userId) {
        // Returns the stored hash plus the JSON deserialized with the app-wide Gson into
        // CommunityUserModel, with the id taken from the userId argument; null when no row matches
        // or an error occurs.
        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "SELECT hash,json FROM community_user_data WHERE " +
                         "community_id = " + communityId + " AND user_id" +
                         " = " + userId;
        Cursor dbDataCursor = null;
        CommunityUserHashModel communityUserHashModel = null;

        try {
            dbHelper = new DBHelper(context);

            dbDataCursor = dbHelper.query(userSQL);
            if(dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                // If several rows match, each pass builds a fresh model, so the last row read is
                // the one returned.
                while(dbDataCursor.moveToNext()) {
                    communityUserHashModel = new CommunityUserHashModel();
                    // Column indexes follow the SELECT order: 1 is json and 0 is hash.
                    CommunityUserModel userModel = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(dbDataCursor.getString(1), CommunityUserModel.class);
                    communityUserHashModel.setId(userId);
                    communityUserHashModel.setHash(dbDataCursor.getString(0));
                    communityUserHashModel.setData(userModel);
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        return communityUserHashModel;
    }

    public List<CommunityUserHashModel> selectUsersInCommunity(int communityId, int offset, int size) {
        // Pages through a community's rows, where -1 for size or offset means no limit or no
        // offset. For example offset 20 and size -1 build "... LIMIT -1 OFFSET 20", and offset -1
        // with size 10 builds "... LIMIT 10". Returns null, not an empty list, when nothing
        // matches or the query fails.
        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "SELECT hash,json,user_id FROM community_user_data WHERE " +
                         "community_id = " + communityId;
        if(size != -1){
            userSQL += " LIMIT " + size;
        }
        if(offset != -1){
            // SQLite only accepts OFFSET after a LIMIT clause
            if(size == -1){
                userSQL += " LIMIT -1";
            }
            userSQL += " OFFSET " + offset;
        }

        Cursor dbDataCursor = null;
        List<CommunityUserHashModel> communityUserHashModels = null;

        try {
            dbHelper = new DBHelper(context);

            dbDataCursor = dbHelper.query(userSQL);
            if(dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                communityUserHashModels = new ArrayList<CommunityUserHashModel>();
                while(dbDataCursor.moveToNext()) {
                    CommunityUserHashModel communityUserHashModel = new CommunityUserHashModel();
                    CommunityUserModel userModel = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(dbDataCursor.getString(1), CommunityUserModel.class);
                    communityUserHashModel.setHash(dbDataCursor.getString(0));
                    // The id comes from column 2, user_id, because each row here can belong to a
                    // different user.
                    communityUserHashModel.setId(dbDataCursor.getInt(2));
                    communityUserHashModel.setData(userModel);

                    communityUserHashModels.add(communityUserHashModel);
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        return communityUserHashModels;
    }

    public int getCommunityUserCount(int communityId) {
        // Returns the number of rows stored for the community, or 0 when the query fails.
        DBHelper dbHelper = new DBHelper(context);
        String userCountSQL = "SELECT COUNT(*) FROM community_user_data WHERE " +
                         "community_id = " + communityId;


        Cursor dbDataCursor = null;
        int userCount = 0;
        
        try {
            dbHelper = new DBHelper(context);

            dbDataCursor = dbHelper.query(userCountSQL);
            if(dbDataCursor != null && !(0 == dbDataCursor.getCount())) {
                // COUNT(*) returns a single row, so this loop reads the count once.
                while(dbDataCursor.moveToNext()){
                    userCount = dbDataCursor.getInt(0);
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if((dbDataCursor != null) && (!dbDataCursor.isClosed())) {
                dbDataCursor.close();
            }
            dbHelper.close();
        }

        return userCount;
    }

    public void deleteUser(int communityId, int userId) {
        // Removes only the rows for this one pair; deleteAllUsers clears the whole community.
        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "DELETE FROM community_user_data WHERE " +
                         "community_id = " + communityId +
                         " AND user_id = " + userId;

        try {
            dbHelper = new DBHelper(context);
            dbHelper.execute(userSQL);
        } catch (Exception e) {
            Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

    public void deleteAllUsers(int communityId) {

        DBHelper dbHelper = new DBHelper(context);
        String userSQL = "DELETE FROM community_user_data WHERE " + "community_id" +
                         " = " + communityId;

        try {
            dbHelper = new DBHelper(context);
            dbHelper.execute(userSQL);
        } catch (Exception e) {
            Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
        } finally {
            dbHelper.close();
        }
    }

}
