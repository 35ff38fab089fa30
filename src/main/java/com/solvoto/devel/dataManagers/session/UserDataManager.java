/*
 * Reads and writes rows of the user table holding an id and a first and last name, each call
 * building SQL text, running it through a DBHelper and closing that helper in finally.
 * LoginSessionDataManager uses verify to decide whether to insert, and selectById to rebuild a
 * session's user. Failures are logged, leaving false or null as the result.
 */
package com.solvoto.devel.dataManagers.session;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.utils.DBHelper;

public class UserDataManager {
	public Context context;

	public UserDataManager(Context activityContext) {
		super();
		this.context = activityContext;
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean verify(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		boolean verify = false;

		// Only the presence of a row matters: true when the cursor holds at least one row for this
		// id.
		String sql = "SELECT id FROM user WHERE id = " + id;
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && (cursor.getCount() != 0) ){
				verify = true;
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbHelper.close();
		}
		return verify;
	}

	public void insert(UserModel user) {
		DBHelper dbHelper = new DBHelper(context);

		// The id comes from the caller rather than being generated, which is why
		// LoginSessionDataManager checks verify before calling this.
		String sql = "INSERT INTO user  (id,first_name,last_name) VALUES(" + ""
				+ user.getId() + "" + ",'" + escapeSql(user.getFirstName()) + "'" + ",'"
				+ escapeSql(user.getLastName()) + "'" + ")";
		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

	public void update(UserModel user) {
		DBHelper dbHelper = new DBHelper(context);
		// Only the names change; the id selects the row and is never rewritten.
		String sql = "Update user SET " + "first_name = " + "'"
				+ escapeSql(user.getFirstName()) + "'" + ",last_name  = " + "'"
				+ escapeSql(user.getLastName()) + "'" + " WHERE id = " + user.getId();

		try {
			dbHelper = new DBHelper(context);
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: update()", " " + e);
		} finally {
			dbHelper.close();
		}
	}

	public UserModel selectById(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		UserModel user = null;

		String sql = "SELECT  " + "id,first_name,last_name"
				+ " FROM user " + " WHERE user.id = " + id;
		try {
			dbHelper = new DBHelper(context);
			cursor = dbHelper.query(sql);
			// null is returned when no row matches; if several did, the last row wins.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				user = new UserModel();
				while (cursor.moveToNext()) {
					user.setId(cursor.getInt(0));
					user.setFirstName(cursor.getString(1));
					user.setLastName(cursor.getString(2));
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
		return user;
	}

	public void delete(int id) {
		DBHelper dbHelper = new DBHelper(context);
		// Removes only the user row; session rows that carry this user_id are not touched here.
		String sql = "DELETE FROM user WHERE id = " + id;
		try {
			dbHelper = new DBHelper(context);
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}
}
