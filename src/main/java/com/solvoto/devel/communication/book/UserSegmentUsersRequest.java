/*
 * Names one user segment by id and adds a book id, session id, offset, limit and flex filter.
 * siteId has only a getter, so it reads 0.
 */
package com.solvoto.devel.communication.book;

/**
 * bookId wins over siteId; no caller sets siteId yet.
 */
public class UserSegmentUsersRequest {
	private int userSegmentId;
	private int bookId;
	private int siteId;
	private String sessionId;
	/**
	 * Unset offset and limit read as 0, and flexFilter reads as null until setFlexFilter runs.
	 */
	private int offset;
	private int limit;
	private String flexFilter;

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

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFlexFilter() {
		return flexFilter;
	}

	public void setFlexFilter(String flexFilter) {
		this.flexFilter = flexFilter;
	}
}
