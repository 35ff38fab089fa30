/*
 * Holds a book id, session id, owner user id, offset, limit and flex filter, each written through
 * its own setter. siteId and userQueryId have getters but no setters, so both stay 0 in this
 * class.
 */
package com.solvoto.devel.communication.book;

/**
 * Used to list segments and queries. bookId wins over siteId; no caller sets siteId or userQueryId
 * yet.
 */
public class UserSegmentRequest {
	private int bookId;
	private int siteId;
	private String sessionId;
	private int userQueryId;
	private int ownerUserId;
	/**
	 * offset and limit are primitive ints, so leaving them unset gives 0 and 0, the same as
	 * setting them to 0 explicitly.
	 */
	private int offset;
	private int limit;
	private String flexFilter;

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

	public int getUserQueryId() {
		return userQueryId;
	}

	public int getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(int ownerUserId) {
		this.ownerUserId = ownerUserId;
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
