package com.solvoto.devel.communication.book;

/**
 * Plain request holder. The two hashes are sent only when set; no caller sets them yet.
 */
public class GetContactDetailsRequest {
	private int bookId;
	private int userId;
	private String sessionId;
	private String profileConfigHash;
	private String contactDetailsHash;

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

	public String getProfileConfigHash() {
		return profileConfigHash;
	}

	public String getContactDetailsHash() {
		return contactDetailsHash;
	}
}
