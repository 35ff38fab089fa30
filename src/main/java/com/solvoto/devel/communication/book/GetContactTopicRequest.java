/*
 * Mutable holder of a book id, a user id and a session id, each read and written through its own
 * getter and setter pair.
 */
package com.solvoto.devel.communication.book;

public class GetContactTopicRequest {
	private int bookId;
	private int userId;
	private String sessionId;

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
}
