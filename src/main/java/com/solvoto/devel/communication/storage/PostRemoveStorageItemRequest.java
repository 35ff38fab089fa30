/*
 * Mutable holder that names the book, user and session for a removal, together with the ids of the
 * items to remove.
 */
package com.solvoto.devel.communication.storage;

public class PostRemoveStorageItemRequest {
	private int bookId;
	private int userId;
	private String sessionId;
	/**
	 * A String, so several ids can travel in one value, and the caller must build that string
	 * itself.
	 */
	private String itemIds;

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

	public String getItemIds() {
		return itemIds;
	}

	public void setItemIds(String itemIds) {
		this.itemIds = itemIds;
	}
}
