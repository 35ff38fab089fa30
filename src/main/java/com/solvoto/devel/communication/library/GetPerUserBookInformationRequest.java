/*
 * Mutable holder that pairs a user and a book with the session and a state hash. Each getter
 * returns exactly what its setter stored.
 */
package com.solvoto.devel.communication.library;

/**
 * Read of the per-user state of one book; stateHash is the cached state's hash.
 */
public class GetPerUserBookInformationRequest {
	private int userId;
	private int bookId;
	private String sessionId;
	/**
	 * Null until set, since the class gives it no default and has no constructor.
	 */
	private String stateHash;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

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

	public String getStateHash() {
		return stateHash;
	}

	public void setStateHash(String stateHash) {
		this.stateHash = stateHash;
	}
}
