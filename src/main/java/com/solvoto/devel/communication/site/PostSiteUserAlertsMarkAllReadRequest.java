/*
 * Mutable holder for marking a user's alerts read in bulk. All getters come first and all setters
 * after, and each field is read back exactly as it was stored.
 */
package com.solvoto.devel.communication.site;

/**
 * AlertsActivity builds it. bookId is sent only when above 0.
 */
public class PostSiteUserAlertsMarkAllReadRequest {
	private int siteId;
	private int userId;
	private String sessionId;
	private int categoryId;
	/**
	 * A long, unlike the int ids around it; it is 0 until set.
	 */
	private long timestamp;
	/**
	 * Defaults to 0, so a caller that never sets it gets the no-book case.
	 */
	private int bookId;

	public int getSiteId() {
		return siteId;
	}

	public int getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getBookId() {
		return bookId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
}
