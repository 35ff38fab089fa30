/*
 * Stores and reads one cached content summary per content id in the content_summary_model table,
 * as a JSON string with a hash and a shelf id. Each method opens its own DBHelper, builds its SQL
 * by concatenating the arguments, runs it and closes the helper in finally, so the methods share
 * nothing but the Context. verify tells whether a row exists, which decides between
 * insertBookContents, which always adds a row, and updateBookContents, which only changes rows
 * already there. Exceptions are logged and swallowed, so a failure looks like "no row", a null
 * result or a silent no-op.
 */
package com.solvoto.devel.dataManagers.book;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.book.ContentSummaryHashModel;
import com.solvoto.devel.model.book.ContentSummaryModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

public class ContentSummaryDataManager {
	public Context context;
	
	public ContentSummaryDataManager(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true when the query yields at least one row for contentId. A null cursor or any
	 * exception leaves the result false, so a failed query reads the same as a missing row.
	 */
	public boolean verify(int contentId){
		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		boolean isExist = false;

		String select = "SELECT hash FROM content_summary_model WHERE ";
		select += "content_id = " + Integer.toString(contentId);
		try {
			cur = dbHelper.query(select);
			if (cur != null) {
				if (cur.getCount() == 0) {
					isExist = false;
				} else {
					isExist = true;
				}
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
		} finally {
			// The cursor is closed before the helper, and only if the query got far enough to
			// return one.
			if(cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		return isExist;
	}
	/**
	 * Adds a row without checking for an existing one for contentId. Integers are written
	 * unquoted; hash and json go through DBHelper.getDBStr and are wrapped in single quotes.
	 * Errors are only logged, so the caller cannot tell whether the row was written.
	 */
	public void insertBookContents(int contentId, int shelfId, String hash, String json) {
		DBHelper dbHelper = new DBHelper(context);
		String insert = "INSERT INTO content_summary_model 	(content_id,shelf_id,hash,json) VALUES(";
		insert += Integer.toString(contentId) + ",";
		insert += Integer.toString(shelfId) + ",";
		insert += "'" + DBHelper.getDBStr(hash) + "'" + ",";
		insert += "'" + DBHelper.getDBStr(json) + "'" + ")";
		try {
			dbHelper.execute(insert);
		} catch (Exception e) {
			Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}
	/**
	 * Overwrites shelf_id, hash and json on every row whose content_id matches. If no row matches,
	 * nothing changes and nothing is reported.
	 */
	public void updateBookContents(int contentId,int shelfId, String hash, String json) {
		DBHelper dbHelper = new DBHelper(context);

		String update = "UPDATE content_summary_model SET ";
		update += "shelf_id = " + Integer.toString(shelfId) + ", ";
		update += "hash = " + "'" + DBHelper.getDBStr(hash) + "',";
		update += "json = " + "'" + DBHelper.getDBStr(json) + "' ";
		update += "WHERE content_id = " + Integer.toString(contentId);
		
		try {
			dbHelper.execute(update);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "::updateBookContentsAndShelfId() FAILED: " + e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}
	/**
	 * Returns null when no row matches or the query fails. Column 0 is the hash and column 1 is
	 * the JSON, parsed with the app-wide Gson instance. A fresh model is built for each row, so if
	 * several rows match, the last one read is returned.
	 */
	public ContentSummaryHashModel selectContentSummary(int contentId) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		ContentSummaryHashModel result = null;
		
		String select = "SELECT hash,json FROM content_summary_model WHERE ";
		select += "content_id = " + Integer.toString(contentId);
		
		try{
			cur = dbHelper.query(select);
			if(cur != null){
				if(cur.getCount() > 0){
					String hash;
					ContentSummaryModel data;
					while(cur.moveToNext()){
						result = new ContentSummaryHashModel();
						// If parsing throws here, result already points at the new, empty model
						// built just above, and that empty model is what gets returned.
						data = KnowledgeApp.getInstance().getGsonInstance().fromJson(cur.getString(1), ContentSummaryModel.class);
						hash = cur.getString(0);
						result.setHash(hash);
						result.setData(data);
					}
				}
			}
		}catch(Exception e){
			Log.e(getClass() + " :: select()",e.getLocalizedMessage());
		}finally{
			if(cur != null && !cur.isClosed())
				cur.close();
			dbHelper.close();
		}
		return result;
	}
	
	/**
	 * Removes every row for contentId; an unknown id is a silent no-op.
	 */
	public void deleteBookContent(int contentId){
		DBHelper dbHelper = new DBHelper(context);

		String delete = "DELETE FROM content_summary_model WHERE content_id = "+ Integer.toString(contentId);
		try {
			dbHelper.execute(delete);
		} catch (Exception e) {
			Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}
}
