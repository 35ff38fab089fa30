/*
 * Stores and reads one user-state record per book in the per_user_book_state table, keyed by
 * book_id and holding a hash plus a JSON body. Each method opens its own DBHelper, builds its SQL
 * by string concatenation, logs and swallows errors, and closes the helper before returning, so no
 * connection is shared between calls. Writers take either single values or shelf JSON from which
 * each book's hash and data are pulled. Readers turn the stored JSON back into BookUserStateModel
 * through the app's shared Gson instance and pair it with its hash. Alarm-count results go out
 * through AlarmCountListener.
 */
package com.solvoto.devel.dataManagers.library;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.user.BookUserStateModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerUserBookInformationDataManager {
    /**
     * Used only to construct the DBHelper that every method opens, so it must be valid for as long
     * as this manager is used.
     */
    public Context context;

    /**
     * Called synchronously from updateAlarmCountForAllBooks: updateAlarmCount once per stored row,
     * then updateComplete once at the end.
     */
    public interface AlarmCountListener{
        void updateAlarmCount(int bookId, BookUserStateResponseHashModel obj);

        void updateComplete();
    }

    public PerUserBookInformationDataManager(Context context) {
        this.context = context;
    }

    /**
     * Returns true when at least one row exists for bookId. The query filters only on book_id, so
     * userId does not change the result. On a query error the error is logged and false is
     * returned.
     */
    public boolean verify(int userId, int bookId){
        DBHelper db = new DBHelper(context);
        boolean exist = false;
        Cursor cursor = null;
        String query = "SELECT hash FROM per_user_book_state WHERE book_id = "+bookId;
        try{
            cursor = db.query(query);
            if(cursor != null && cursor.getCount() != 0){
                exist = true;
            }
        }catch(Exception e){
            Log.e(getClass()+" :: verify()", e.getLocalizedMessage());
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            db.close();
        }
        return exist;
    }

    /**
     * Adds a new row without checking for an existing one. Callers choosing between this and
     * updatePerUserBookState can use verify. Hash and data pass through DBHelper.getDBStr before
     * being placed inside quotes.
     */
    public void insertPerUserBookState(int userId, int bookId, String hash, String data){
        DBHelper db = new DBHelper(context);
        String query = "INSERT INTO per_user_book_state " +
                " (book_id,hash,json) VALUES("+bookId+",'"+DBHelper.getDBStr(hash)+"','"+DBHelper.getDBStr(data)+"')";
        try {
            db.execute(query);
        }catch (Exception e){
            Log.e(getClass()+" :: insert()", e.getLocalizedMessage());
        }finally {
            db.close();
        }
    }

    /**
     * Overwrites hash and json of the row for bookId. If no row exists, the UPDATE matches nothing
     * and no row is created.
     */
    public void updatePerUserBookState(int userId, int bookId, String hash, String data){
        DBHelper db = new DBHelper(context);
        String query = "Update per_user_book_state SET hash = '"+DBHelper.getDBStr(hash)+"'," +
                " json = '"+DBHelper.getDBStr(data)+"' WHERE book_id = "+bookId;
        try {
            db.execute(query);
        }catch (Exception e){
            Log.e(getClass()+" :: update()", e.getLocalizedMessage());
        }finally {
            db.close();
        }
    }

    // Inserts or updates the stored user state of every book in the given shelves in one batch
    public void updateBlockPerUserBookStateEx(JSONArray jsonArray){
        // The id list is appended book by book in the loop below and closed after it.
        String query = "SELECT book_id, hash FROM per_user_book_state WHERE book_id IN (";
        // Holds every book id seen in the input. A value stays null until the lookup returns a
        // stored hash, and a non-null value later selects UPDATE instead of INSERT.
        HashMap<Integer, String> mapOFExistingRows = new HashMap<>();
        // Holds the userState object per book. An id repeated across shelves keeps only its last
        // userState, and the map keys collapse it to a single statement.
        HashMap<Integer, JSONObject> mapOFRows = new HashMap<>();
        String hash;
        String json;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                JSONArray books = obj.getJSONArray("books");
                for (int j = 0; j < books.length(); j++) {
                    JSONObject b = books.getJSONObject(j);
                    JSONObject userState = b.getJSONObject("userState");
                    int bookId=b.getInt("id");
                    query+=Integer.toString(bookId);
                    mapOFRows.put(bookId, userState);
                    mapOFExistingRows.put(bookId, null);
                    // The separator is left off after the last book of the last shelf, and any
                    // trailing separator is trimmed before the list is closed. For
                    // example, shelves [[3,5],[7]] give "IN (3, 5, 7)".
                    if(i == (jsonArray.length()-1) && j== books.length()-1){
                        query += "";
                    }else{
                        query +=", ";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This covers a trailing separator left when the last shelf is empty or fails to parse.
        // For example, shelves [[3],[]] leave "IN (3, ", which becomes "IN (3".
        if (query.endsWith(", ")) {
            query = query.substring(0, query.length() - 2);
        }
        query+=")";
        // The same helper instance serves the lookup here and the batch write at the end.
        DBHelper db = new DBHelper(context);
        Cursor cursor = null;
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Each book already stored replaces its null placeholder with its stored hash.
                    // Books absent from the table keep null and are inserted.
                    while (cursor.moveToNext()) {
                        int bId = cursor.getInt(0);
                        String hashFromDatabase = cursor.getString(1);
                        mapOFExistingRows.put(bId,hashFromDatabase);
                    }
                }
            }
        }catch (Exception e){
            Log.e(getClass()+" :: update()", e.getLocalizedMessage());
        }finally {
            db.close();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        ArrayList<String> arrayListQuery = new  ArrayList<>();
        // A missing hash or data key ends statement building early, but statements already
        // collected are still executed.
        try {
            // One statement per distinct book. Hash and json are reset each pass, so a book with
            // no userState entry writes empty strings.
            for (Integer key : mapOFExistingRows.keySet()) {
                String query1 = "INSERT INTO";
                hash="";
                json="";
                if (mapOFExistingRows.get(key) != null) {
                    query1 = "UPDATE";
                }
                JSONObject jsonObject = mapOFRows.get(key);
                if(jsonObject != null) {
                    hash=jsonObject.getString("hash");
                    json=jsonObject.getString("data");
                }
                if ("INSERT INTO".equals(query1)) {
                    query1 = query1 + " per_user_book_state " +
                            " (book_id,hash,json) VALUES(" + key + ",'" + DBHelper.getDBStr(hash) + "','" + DBHelper.getDBStr(json) + "')";
                } else {
                    query1 = query1 + " per_user_book_state SET hash = '" + DBHelper.getDBStr(hash) + "'," +
                            " json = '" + DBHelper.getDBStr(json) + "' WHERE  book_id = " + key;
                }
                arrayListQuery.add(query1);
            }
        }catch (Exception e){

        }
        // Nothing is written when no statements were built.
        if(arrayListQuery.size()>0) {
            try {
                db.executeBlockUpdate(arrayListQuery);
            } catch (Exception e) {
                Log.e(getClass() + " :: update()", e.getLocalizedMessage());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Returns null when no row exists or reading fails. If several rows match, each one overwrites
     * state and the last row read wins.
     */
    public BookUserStateResponseHashModel selectPerUserBookState(int bookId){
        DBHelper db = new DBHelper(context);

        BookUserStateResponseHashModel state = null;
        Cursor cursor = null;
        String query = "SELECT hash, json FROM per_user_book_state WHERE book_id = "+bookId;
        try{
            cursor = db.query(query);
            if(cursor != null){
                if(cursor.getCount()>0){
                    while (cursor.moveToNext()) {
                        state = new BookUserStateResponseHashModel();
                        // Column 1 is the stored JSON, parsed with the app's shared Gson; column 0
                        // is the hash.
                        BookUserStateModel stateData = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(cursor.getString(1), BookUserStateModel.class);
                        state.setHash(cursor.getString(0));
                        state.setData(stateData);
                    }
                }
            }
        }catch(Exception e){
            Log.e(getClass()+" :: select()", e.getLocalizedMessage());
        }
        finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return state;
    }

    /**
     * Filters on shelf_id rather than book_id. Returns null, not an empty list, when nothing
     * matches or the query fails.
     */
    public List<BookUserStateResponseHashModel> selectPerUserBookStateBlock(int shelfId){
        DBHelper db = new DBHelper(context);
        List<BookUserStateResponseHashModel> stateModelList = null;
        Cursor cursor = null;
        String query = "SELECT hash, json FROM per_user_book_state WHERE shelf_id = "+shelfId;
        try{
            cursor = db.query(query);
            if(cursor != null){
                if(cursor.getCount()>0){
                    stateModelList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        BookUserStateResponseHashModel state = new BookUserStateResponseHashModel();
                        BookUserStateModel stateData = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(cursor.getString(1), BookUserStateModel.class);
                        state.setHash(cursor.getString(0));
                        state.setData(stateData);
                        stateModelList.add(state);
                    }
                }
            }
        }catch(Exception e){
            Log.e(getClass()+" :: select()", e.getLocalizedMessage());
        }
        finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return stateModelList;
    }

    public void updateAlarmCountForAllBooks(List<Integer> allBooks, AlarmCountListener alarmCountListener) {
        DBHelper db = new DBHelper(context);

        // The id list is closed inside the loop. For example, [4, 9] gives "... IN (4,9);".
        String query = "SELECT hash, json, book_id FROM per_user_book_state WHERE book_id IN (";
        Cursor cursor = null;
        // One-based, so it equals the list size on the last element, which receives ");" instead
        // of a comma.
        int counter = 1;
        for (Integer book : allBooks) {
            query += Integer.toString(book);
            if (counter < allBooks.size()) {
                query += ",";
            } else {
                query += ");";
            }
            counter++;
        }
        try {
            cursor = db.query(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int count = 0;
                    while (cursor.moveToNext()) {
                        BookUserStateResponseHashModel state = new BookUserStateResponseHashModel();
                        BookUserStateModel stateData = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(cursor.getString(1), BookUserStateModel.class);
                        state.setHash(cursor.getString(0));
                        state.setData(stateData);
                        // Column 2 is the book id, which lets the listener match each state to its
                        // book. Books without a stored row get no callback.
                        int bookId = cursor.getInt(2);
                        if(alarmCountListener!=null)
                            alarmCountListener.updateAlarmCount(bookId, state);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass() + " :: select()", e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
            // Placed in finally so updateComplete fires once even when the query fails or returns
            // no rows.
            if(alarmCountListener!=null)
                alarmCountListener.updateComplete();
        }
    }


    /**
     * Removes the row for bookId. userId is not used in the statement, and an error is logged
     * rather than thrown.
     */
    public void delete(int userId, int bookId){
        DBHelper db = new DBHelper(context);
        String query = "DELETE FROM per_user_book_state WHERE book_id = "+bookId;
        try{
            db.execute(query);
        }catch(Exception e){
            Log.e(getClass()+" :: delete()", e.getLocalizedMessage());
        }finally {
            db.close();
        }
    }

}
