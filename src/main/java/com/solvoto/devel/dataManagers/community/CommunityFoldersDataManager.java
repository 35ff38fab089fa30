/*
 * Caches one folder listing per community in the community_folders table, keyed by community_id,
 * as a JSON string with a hash. Each method creates and closes its own DBHelper and splices the
 * arguments directly into the SQL text. verify decides whether insert or update applies, since
 * update only touches existing rows. Errors are logged and not rethrown, so callers see false,
 * null or no effect.
 */
package com.solvoto.devel.dataManagers.community;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;

public class CommunityFoldersDataManager {

	public Context context;
	public CommunityFoldersDataManager(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true if any row exists for communityId. No rows, a null cursor or an exception all
	 * give false.
	 */
	public boolean verify(int communityId){
		DBHelper dbHelper = new DBHelper(context);		
		Cursor cur = null;
		boolean isExist = false;

		String select = "SELECT hash FROM community_folders WHERE ";
		select += "community_id = " + communityId;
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
			if(cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		return isExist;
	}
	
	/**
	 * Inserts unconditionally. Calling it twice for the same community is not prevented here.
	 */
	public void insert(int communityId,String hash,String json){
		DBHelper dbHelper = new DBHelper(context);
		
		String insert = "INSERT INTO community_folders 	(community_id,hash,json) VALUES(";
		insert += communityId + ",";
		insert += "'" + DBHelper.getDBStr(hash) + "',";
		insert += "'" + DBHelper.getDBStr(json) + "')";
		try {
			dbHelper.execute(insert);
		} catch (Exception e) {
			Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}		
	}
	
	/**
	 * Replaces hash and json for the matching community; with no matching row it does nothing. The
	 * log concatenates the exception itself, so the entry shows its class as well as its message.
	 */
	public void update(int communityId,String hash,String json){
		DBHelper dbHelper = new DBHelper(context);
		
		String update = "Update community_folders ";
		update += "SET hash = '" + DBHelper.getDBStr(hash) + "',json  = '" + DBHelper.getDBStr(json) + "' ";
		update += "WHERE community_id = " + communityId;
		try {
			dbHelper.execute(update);
		} catch (Exception e) {
			Log.e(getClass() + " :: update()", " " + e);
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * Returns null when there is no row or the query fails. Unlike the book summary lookup, one
	 * model object is reused for every row, so with several rows the last row's hash and data win.
	 * If parsing throws after setHash, the returned model holds that row's hash with data unset or
	 * left over from an earlier row.
	 */
	public CommunityFoldersHashModel selectById(int communityId){
		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		CommunityFoldersHashModel data = null;
		String select = "SELECT  hash,json FROM community_folders  WHERE ";
		select += "community_id = "+ communityId ;
		try {
			cur = dbHelper.query(select);
			if (cur != null) {
				if (cur.getCount() > 0) {
					data = new CommunityFoldersHashModel();
					CommunityFoldersModel temp;
					while (cur.moveToNext()) {
						data.setHash(cur.getString(0));
						temp = KnowledgeApp.getInstance().getGsonInstance().fromJson(cur.getString(1),CommunityFoldersModel.class);
						data.setData(temp);
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: select()", e.getLocalizedMessage());
		} finally {
			if(cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		return data;
	}
	
	/**
	 * Deletes the cached folders for communityId; an unknown id changes nothing.
	 */
	public void delete(int communityId){
		DBHelper dbHelper = new DBHelper(context);
		String delete = "DELETE FROM community_folders WHERE community_id = " + communityId;
		try {
			dbHelper.execute(delete);
		} catch (Exception e) {
			Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}		
	}
}
