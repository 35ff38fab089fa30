/*
 * Holds a session id, a book id and a type id. A typeId left unset reads as 0, which is the same
 * as setting it to 0.
 */
package com.solvoto.devel.communication.broadcast;

/**
 * Plain request holder. typeId is sent only when above 0.
 */
public class PostAddBroadcastRequest {
	private String sessionId;
	private int bookId;
	private int typeId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
