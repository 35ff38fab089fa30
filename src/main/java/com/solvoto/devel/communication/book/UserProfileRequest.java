/*
 * Holds a book id, a session id and a hash, each with a getter and setter. The hash stays null
 * until setHash is called.
 */
package com.solvoto.devel.communication.book;

/**
 * hash is sent as configHash when set.
 */
public class UserProfileRequest {
	private int bookId;
	private String sessionId;
	private String hash;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
