package com.solvoto.devel.communication.storage;

/**
 * Used to archive and to unarchive items. itemIds is a single int here, while
 * PostRemoveStorageItemRequest takes a String.
 */
public class PostArchiveStorageItemRequest {
	private int bookId;
	private int userId;
	private String sessionId;
	private int itemIds;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getItemIds() {
		return itemIds;
	}

	public void setItemIds(int itemIds) {
		this.itemIds = itemIds;
	}
}
