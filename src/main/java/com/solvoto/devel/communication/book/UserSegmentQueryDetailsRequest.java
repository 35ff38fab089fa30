/*
 * Names one user query by id, together with a book id and the session id. siteId has a getter but
 * no setter, so in this class it stays 0.
 */
package com.solvoto.devel.communication.book;

/**
 * bookId wins over siteId; no caller sets siteId yet.
 */
public class UserSegmentQueryDetailsRequest {
	private int userQueryId;
	private int bookId;
	private int siteId;
	private String sessionId;

	public int getUserQueryId() {
		return userQueryId;
	}

	public void setUserQueryId(int userQueryId) {
		this.userQueryId = userQueryId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
