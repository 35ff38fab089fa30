/*
 * Keeps topic messages in the community_messages table as JSON rows keyed by the triple of
 * community_id, topic_id and message_id. The single-message methods (verify, insert, update,
 * select, remove) each address one triple. selectCommunityMessages loads a whole topic and sorts
 * it. trimCommunityMessages builds on that and on removeCommunityMessage to cap a topic at 50
 * stored messages. Every method opens and closes its own DBHelper, and errors are logged through
 * LogUtils rather than thrown.
 */
package com.solvoto.devel.dataManagers.community;

import android.content.Context;
import android.database.Cursor;

import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.comparator.CommunityLatestMessageDateComparator;
import com.solvoto.devel.model.comparator.CommunityOldestMessageDateComparator;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DBHelper;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommunityMessagesDataManager {
	/**
	 * The fully qualified class name, used as the tag for every LogUtils call here.
	 */
	public final String LOG_TAG = CommunityMessagesDataManager.class.getName();
	private Context context;

	public CommunityMessagesDataManager(Context context) {
		this.context = context;
	}

	/**
	 * True when the full triple matches at least one row. An empty result, a null cursor or an
	 * exception gives false.
	 */
	public boolean verifyMessage(int communityId, int topicId, int messageId) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		boolean isExist = false;

		String select = "SELECT json FROM community_messages WHERE ";
		select += "community_id = " + communityId + " AND ";
		select += "topic_id = " + topicId + " AND ";
		select += "message_id = " + messageId;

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
			LogUtils.e(LOG_TAG, "verify() " + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		return isExist;
	}

	/**
	 * Inserts without a duplicate check; verifyMessage is how a caller tells whether to insert or
	 * update.
	 */
	public void insertCommunityMessage(int communityId, int topicId,
			int messageId, String json) {
		DBHelper dbHelper = new DBHelper(context);

		String insert = "INSERT INTO community_messages 	(community_id,topic_id,message_id,json) VALUES(";
		insert += communityId + ",";
		insert += topicId + ",";
		insert += messageId + ",";
		insert += "'" + DBHelper.getDBStr(json) + "')";
		try {
			dbHelper.execute(insert);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "insert() " + e.getMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Rewrites only the json column of the row with this triple; the key columns stay unchanged.
	 * No matching row means no change.
	 */
	public void updateCommunityMessage(int communityId, int topicId,
			int messageId, String json) {
		DBHelper dbHelper = new DBHelper(context);

		String update = "Update community_messages ";
		update += "SET json = '" + DBHelper.getDBStr(json) + "' ";
		update += "WHERE community_id = " + communityId + " AND ";
		update += "topic_id = " + topicId + " AND ";
		update += "message_id = " + messageId;
		try {
			dbHelper = new DBHelper(context);
			dbHelper.execute(update);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "update() " + e.getMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Returns the parsed JSON of the last matching row, or null when none matches. If a parse
	 * throws, model keeps whatever an earlier row produced.
	 */
	public CommunityMessageModel selectCommunityMessage(int communityId,
			int topicId, int messageId) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		CommunityMessageModel model = null;

		String select = "SELECT json FROM community_messages WHERE ";
		select += "community_id = " + communityId + " AND ";
		select += "topic_id = " + topicId + " AND ";
		select += "message_id = " + messageId;
		try {
			dbHelper = new DBHelper(context);
			cur = dbHelper.query(select);
			if (cur != null) {
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						model = KnowledgeApp
								.getInstance()
								.getGsonInstance()
								.fromJson(cur.getString(0),
										CommunityMessageModel.class);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "select() " + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		return model;
	}

	/**
	 * Never returns null: no rows or a failure yields an empty list. Models parsed before an
	 * exception stay in the list.
	 */
	public List<CommunityMessageModel> selectCommunityMessages(int communityId,
			int topicId) {

		DBHelper dbHelper = new DBHelper(context);
		Cursor cur = null;
		List<CommunityMessageModel> results = new ArrayList<CommunityMessageModel>();
		String selectAll = "SELECT json FROM community_messages WHERE ";
		selectAll += "community_id = " + communityId + " AND ";
		selectAll += "topic_id = " + topicId;
		try {
			dbHelper = new DBHelper(context);
			cur = dbHelper.query(selectAll);
			if (cur != null) {
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						CommunityMessageModel model = KnowledgeApp
								.getInstance()
								.getGsonInstance()
								.fromJson(cur.getString(0),
										CommunityMessageModel.class);
						results.add(model);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "select() " + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			dbHelper.close();
		}
		// The order comes from CommunityLatestMessageDateComparator and is applied after the
		// cursor and helper are closed, so it also covers a partly filled list.
		Collections.sort(results, new CommunityLatestMessageDateComparator());
		return results;
	}

	
	/**
	 * Caps a topic at 50 stored messages. For example, with 57 stored messages, the list is
	 * re-sorted with CommunityOldestMessageDateComparator and subList(0, 7) picks the first seven,
	 * which are deleted one by one, leaving 50. With 50 or fewer, nothing is removed.
	 */
	public List<CommunityMessageModel> trimCommunityMessages(int communityId, int topicId) {
		List<CommunityMessageModel> messagesToRemove = new ArrayList<CommunityMessageModel>();
		
		List<CommunityMessageModel> messageModels = selectCommunityMessages(communityId, topicId);
		Collections.sort(messageModels, new CommunityOldestMessageDateComparator());
		if (messageModels.size() > 50) {
			// subList is a view backed by messageModels. That list is not modified afterwards, so
			// iterating the view below raises no concurrent-modification error.
			messagesToRemove = messageModels.subList(0, messageModels.size()-50);
		}
		
		for (CommunityMessageModel model : messagesToRemove) {
			// Each call opens its own helper and runs its own DELETE, so trimming k messages runs
			// k statements. A row goes only if model.getId() equals its stored message_id.
			removeCommunityMessage(communityId, topicId, model.getId());
		}
		
		// Re-queries instead of returning the in-memory remainder, so the result reflects what the
		// deletes actually did and comes back in the latest-date comparator order.
		return selectCommunityMessages(communityId, topicId);
	}
	
	
	
	
	/**
	 * Deletes the one message with this triple; a missing triple is a silent no-op.
	 */
	public void removeCommunityMessage(int communityId, int topicId, int messageId) {
		DBHelper dbHelper = new DBHelper(context);
		String delete = "DELETE FROM community_messages WHERE ";
		delete += "community_id = " + communityId + " AND ";
		delete += "topic_id = " + topicId + " AND ";
		delete += "message_id = " + messageId;

		try {
			dbHelper.execute(delete);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "delete() " + e.getMessage());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Deletes the messages of every topic in the community, not just one topic.
	 */
	public void deleteAllCommunityMessages(int communityId) {
		DBHelper dbHelper = new DBHelper(context);
		String delete = "DELETE FROM community_messages WHERE ";
		delete += "community_id = " + communityId;

		try {
			dbHelper.execute(delete);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "delete() " + e.getMessage());
		} finally {
			dbHelper.close();
		}
	}


}
