package com.solvoto.devel.communication.book;

/**
 * Plain request holder for a new user segment, made from a query or from chosen users. bookId wins
 * over siteId; no caller sets siteId yet.
 */
public class AddUserSegmentRequest {
	private int bookId;
	private int siteId;
	private String sessionId;
	private String title;
	private int userQueryId;
	private String userIds;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUserQueryId() {
		return userQueryId;
	}

	public void setUserQueryId(int userQueryId) {
		this.userQueryId = userQueryId;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
}
