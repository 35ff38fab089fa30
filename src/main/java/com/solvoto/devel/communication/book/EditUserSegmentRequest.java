/*
 * Names the user segment by userSegmentId and carries a new title with the book and session.
 */
package com.solvoto.devel.communication.book;

/**
 * bookId wins over siteId; no caller sets siteId yet.
 */
public class EditUserSegmentRequest {
	private int userSegmentId;
	private int bookId;
	/**
	 * Has a getter but no setter, and nothing in this class assigns it, so it reads 0.
	 */
	private int siteId;
	private String sessionId;
	private String title;

	public int getUserSegmentId() {
		return userSegmentId;
	}

	public void setUserSegmentId(int userSegmentId) {
		this.userSegmentId = userSegmentId;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
