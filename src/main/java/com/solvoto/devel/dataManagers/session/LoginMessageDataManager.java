/*
 * Stores and reads the system message shown at login in the login_message table, building each SQL
 * statement as text and running it through a new DBHelper that every method closes in finally.
 * Failures are logged rather than thrown, so callers see only a default result: 0 from
 * getLastInsertedMessageId, null from selectById. LoginSessionDataManager calls insert and then
 * getLastInsertedMessageId to learn the id it links a session to.
 */
package com.solvoto.devel.dataManagers.session;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.utils.DBHelper;

public class LoginMessageDataManager {
	public Context context;

	public LoginMessageDataManager(Context activityContext) {
		super();
		this.context = activityContext;
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		// A null value comes back as null, which the callers' string concatenation turns into the
		// quoted text 'null'; for example O'Brien becomes O''Brien, so the quote no longer ends
		// the literal.
		return value == null ? null : value.replace("'", "''");
	}

	public void insert(SystemMessageModel loginMessage) {
		DBHelper dbHelper = new DBHelper(context);
		// Text fields are wrapped in single quotes after escaping; blocks_app is appended unquoted
		// as Java's boolean text, true or false.
		String sql = "INSERT INTO login_message "
				+ " (action_button_text,action_url,blocks_app,text)"
				+ " VALUES('"
				+ escapeSql(loginMessage.getActionButtonText())
				+ "','"
				+ escapeSql(loginMessage.getActionUrl())
				+ "',"
				+ loginMessage.isBlocksApp()
				+ ",'"
				+ escapeSql(loginMessage.getText()) + "'" + ")";
		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			// Errors are logged and swallowed, so after a failed insert getLastInsertedMessageId
			// still returns whatever id was highest before.
			Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

	public void update(SystemMessageModel loginMessage, int id) {
		DBHelper dbHelper = new DBHelper(context);
		// Overwrites every column of the row whose id matches; if no row has that id, nothing
		// changes.
		String sql = "Update login_message SET action_button_text = '"
				+ escapeSql(loginMessage.getActionButtonText()) + "',action_url = '"
				+ escapeSql(loginMessage.getActionUrl()) + "',blocks_app = "
				+ loginMessage.isBlocksApp() + ",text = '"
				+ escapeSql(loginMessage.getText()) + "'" + " WHERE login_message.id = "
				+ id;

		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: update()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Get message id of last inserted message
	 * 
	 * @return last inserted message id
	 */
	public int getLastInsertedMessageId() {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		int messageId = 0; //default value indicating that no message was added

		// MAX(id) gives the highest id in the table; LoginSessionDataManager.insert reads it right
		// after insert to find the row it just wrote.
		String sql = "SELECT MAX(id) from login_message";
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && cursor.moveToFirst()) { //check if sql call returns a value
				messageId = cursor.getInt(0); //put that value in message id
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: select()", e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbHelper.close();
		}
		return messageId;
	}

	public SystemMessageModel selectById(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		SystemMessageModel loginMessage = null;

		String sql = "SELECT " + " id"
				+ ",action_button_text,action_url,blocks_app,"
				+ "text FROM login_message  WHERE login_message.id = " + id;
		try {
			cursor = dbHelper.query(sql);
			// Returns null when no row has this id, and also when the query throws.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				loginMessage = new SystemMessageModel();
				// column 0 is the id
				while (cursor.moveToNext()) {
					loginMessage.setActionButtonText(cursor.getString(1));
					loginMessage.setActionUrl(cursor.getString(2));
					// Any nonzero stored integer maps to true and 0 maps to false.
					loginMessage.setBlocksApp((cursor.getInt(3) == 0) ? false
							: true);
					loginMessage.setText(cursor.getString(4));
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
		return loginMessage;
	}

	public void delete(int id) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			// Deleting an id that does not exist runs without error and changes nothing.
			String sql = "DELETE FROM login_message WHERE id = " + id;
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}
}
