/*
 * Names one announcement in a book, with the session id, for fetching it; the ids default to 0 and
 * sessionId to null.
 */
package com.solvoto.devel.communication.book;

public class GetBookAnnouncementRequest {
	private int bookId;
	private int announcementId;
	private String sessionId;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(int announcementId) {
		this.announcementId = announcementId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
