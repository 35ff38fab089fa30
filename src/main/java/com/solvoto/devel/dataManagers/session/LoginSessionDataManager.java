/*
 * Persists the login response in the login_session table and links it to a system message row
 * through LoginMessageDataManager and to a user row through UserDataManager, so one session spans
 * three tables. insert writes the message first to obtain its id, makes sure the user exists, then
 * writes the session row; selectById rebuilds the model by following those ids back. A stored id
 * of 0 means no linked row. Each method opens its own DBHelper and closes it in finally, and
 * errors are logged, leaving callers with defaults such as false, null, 0 or an empty string.
 */
package com.solvoto.devel.dataManagers.session;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.utils.DBHelper;

/**
 * this class manages persisting session data
 * */
public class LoginSessionDataManager {
	public Context context;

	public LoginSessionDataManager(Context activityContext) {
		super();
		this.context = activityContext;
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * If the user currently has a stored session, this will return true.
	 * @return boolean true if session exists
	 */
	public boolean verify(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		boolean exists = false;

		// The selected columns are never read; only whether any row exists for this user_id
		// decides the result.
		String sql = "SELECT email, session_id, server_version"
				+ " FROM login_session WHERE user_id = " + id;
		try {
			cursor = dbHelper.query(sql);
			if ((cursor!=null) && (cursor.getCount() != 0) ){
				exists = true;
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: verify()", e.getLocalizedMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbHelper.close();
		}
		return exists;
	}

	/**
	 * Saves the session response to persistent storage 
	 */
	public void insert(UserSessionLoginResponseModel loginSession) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			// Stays 0 when the response has no system message, which selectById later reads as no
			// message.
			int messageId = 0;

			if (loginSession.getSystemMessage() != null) {
				LoginMessageDataManager loginMessageDataManager = new LoginMessageDataManager(
						context);
				loginMessageDataManager.insert(loginSession.getSystemMessage());

				// Must follow the insert above: the highest id in login_message is taken as the
				// new message's id.
				messageId = loginMessageDataManager.getLastInsertedMessageId();
			}

			UserDataManager userDataManager = new UserDataManager(context);
			// The user row is only added when missing; an existing row is left as it is, not
			// updated.
			if (!userDataManager.verify(loginSession.getUser().getId())) {
				userDataManager.insert(loginSession.getUser());
			}

			// Values follow the column list in order, with login_message_id and user_id as
			// unquoted integers; for example messageId 7 and user id 42 put 7 second and 42 fifth
			// in the VALUES list.
			String sql = "INSERT INTO login_session "
					+ " (email,login_message_id,server_version,session_id,user_id,web_socket_url)"
					+ " VALUES(" + "'" + escapeSql(loginSession.getEmail()) + "'" + ","
					+ messageId + "," + "'" + escapeSql(loginSession.getServerVersion())
					+ "'" + "," + "'" + escapeSql(loginSession.getSessionId()) + "'" + ","
					+ loginSession.getUser().getId() + "," + "'"
					+ escapeSql(loginSession.getWebsocketUrl()) + "'" + ")";

			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: insert()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Updates the session and management data
	 */
	public void update(UserSessionLoginResponseModel loginSession, int id) {
		DBHelper dbHelper = new DBHelper(context);

		try {
			// The message is updated in place under the given id rather than inserted, so no new
			// id is fetched.
			if (loginSession.getSystemMessage() != null) {
				LoginMessageDataManager loginMessageDataManager = new LoginMessageDataManager(
						context);
				loginMessageDataManager.update(loginSession.getSystemMessage(),
						id);
			}

			UserDataManager userDataManager = new UserDataManager(context);
			if (!userDataManager.verify(loginSession.getUser().getId())) {
				userDataManager.insert(loginSession.getUser());
			}

			// The same id is written to login_message_id, keeping the session pointing at the
			// message row updated above; the session row is matched by user_id, not by its own id.
			String sql = "Update login_session SET email = " + "'"
					+ escapeSql(loginSession.getEmail()) + "'" + ",login_message_id = "
					+ id + "" + ",server_version = " + "'"
					+ escapeSql(loginSession.getServerVersion()) + "'" + ",session_id = "
					+ "'" + escapeSql(loginSession.getSessionId()) + "'" + ",user_id = "
					+ loginSession.getUser().getId() + "" + ",web_socket_url = "
					+ "'" + escapeSql(loginSession.getWebsocketUrl()) + "'"
					+ " WHERE login_session.user_id = "
					+ loginSession.getUser().getId();

			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: update()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * retrieves login session from persistent storage
	 */
	public UserSessionLoginResponseModel selectById(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		UserSessionLoginResponseModel loginSession = null;

		// SELECT * is read by position below, so the table's columns must come in the order email,
		// login_message_id, server_version, session_id, user_id, web_socket_url.
		String sql = "SELECT  * " + " FROM login_session  WHERE user_id = "
				+ id;
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				loginSession = new UserSessionLoginResponseModel();

				LoginMessageDataManager loginMessageDataManager = new LoginMessageDataManager(
						context);
				UserDataManager userDataManager = new UserDataManager(context);
				// If several sessions share this user_id, the last row's values overwrite the
				// earlier ones.
				while (cursor.moveToNext()) {
					loginSession.setEmail(cursor.getString(0));
					// 0 stands for no linked message, as insert stores when the response had none;
					// the nested lookup opens its own DBHelper while this cursor is still open.
					if (cursor.getInt(1) != 0) {
						loginSession.setSystemMessage(loginMessageDataManager
								.selectById(cursor.getInt(1)));
					}
					loginSession.setServerVersion(cursor.getString(2));
					loginSession.setSessionId(cursor.getString(3));
					// Same rule for the user: 0 leaves the user unset, and a missing user row
					// gives null from UserDataManager.selectById.
					if (cursor.getInt(4) != 0) {
						loginSession.setUser(userDataManager.selectById(cursor
								.getInt(4)));
					}
					loginSession.setWebsocketUrl(cursor.getString(5));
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
		return loginSession;
	}

	/**
	 * Get the current login session_id
	 * @return session_id
	 */
	public String getCurrentUserSessionId(int userId) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		// Returned as an empty string when no row matches or the query fails.
		String SESSION_ID = "";
		String sql = "SELECT  " + "session_id"
				+ " FROM login_session  WHERE user_id = " + userId;
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					SESSION_ID = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: select()", "Error: " + e.getLocalizedMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbHelper.close();
		}
		// Only whether a session id exists is logged, never the value itself.
		Log.i(getClass().getSimpleName(), "getCurrentUserSessionId() SESSION_ID = "
				+ ((SESSION_ID == null || SESSION_ID.isEmpty()) ? "<none>" : "<hidden>"));
		return SESSION_ID;
	}

	public int getCurrentUserId() {

		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		int USER_ID = 0; //default value
		// No WHERE clause: every session row is read and the last one the cursor returns wins,
		// leaving 0 if the table is empty.
		String sql = "SELECT  " + "user_id"
				+ " FROM login_session ";
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					USER_ID = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			Log.e(getClass() + " :: select()", "Error: " + e.getLocalizedMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbHelper.close();
		}
		Log.i(getClass().getSimpleName(), "getCurrentUserId() USER_ID = " + Integer.toString(USER_ID));
		return USER_ID;
	}

	public int getMessageId(int id) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		int messageId = 0; //default value
		// Returns 0 both when no row matches and when the session was stored without a message.
		String sql = "SELECT login_message_id FROM login_session WHERE user_id = " + id;
		try {
			cursor = dbHelper.query(sql);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					messageId = cursor.getInt(0);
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
		return messageId;
	}

	public void delete(int id) {
		DBHelper dbHelper = new DBHelper(context);
		// Matches the row's own id column, unlike the lookups above, which match user_id.
		String sql = "DELETE FROM login_session WHERE id = " + id;
		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			Log.e(getClass() + " :: delete()", e.getLocalizedMessage());
		} finally {
			dbHelper.close();
		}
	}

}
