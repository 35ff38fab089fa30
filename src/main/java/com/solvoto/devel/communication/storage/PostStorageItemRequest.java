/*
 * Mutable holder for creating one storage item. It carries the book, user and session, a type id,
 * the folder to create the item in, its name and an optional file, and it keeps them without
 * checks.
 */
package com.solvoto.devel.communication.storage;

import com.solvoto.devel.model.media.Attachment;

/**
 * Plain request holder for a new folder or file. The attachment, when set, is uploaded with the
 * item.
 */
public class PostStorageItemRequest {
	private int bookId;
	private int userId;
	private String sessionId;
	/**
	 * An int whose codes are defined outside this class; it is 0 until set.
	 */
	private int typeId;
	/**
	 * The folder the new item goes into; it is 0 until set.
	 */
	private int folderId;
	private String name;
	/**
	 * Null until setAttachment is called, and held by reference rather than copied.
	 */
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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
