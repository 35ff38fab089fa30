/*
 * Mutable holder for changing one existing item. It carries the book, user, item and session ids,
 * a new name, a move switch with its target folder, and an attachment.
 */
package com.solvoto.devel.communication.storage;

import com.solvoto.devel.model.media.Attachment;

/**
 * Plain request holder for renaming or moving an item. moveItem is boxed and sent only when not
 * null.
 */
public class PutStorageItemRequest {
	private int bookId;
	private int userId;
	/**
	 * Identifies the item being changed, while folderId below names where it goes.
	 */
	private int itemId;
	private String sessionId;
	private String name;
	/**
	 * Boxed, so null (unset) differs from false. getMoveItem returns it as is, so unboxing a null
	 * throws NullPointerException.
	 */
	private Boolean moveItem;
	/**
	 * The target folder for a move; it is 0 until set.
	 */
	private int folderId;
	private Attachment attachment;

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

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getMoveItem() {
		return moveItem;
	}

	public void setMoveItem(Boolean moveItem) {
		this.moveItem = moveItem;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public Attachment getAttachment() {
		return attachment;
	}
}
