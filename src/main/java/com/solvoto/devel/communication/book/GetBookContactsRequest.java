/*
 * Carries a book, a session and the paging values for one request. offset, limit and flexFilter
 * are stored as given; the ints default to 0.
 */
package com.solvoto.devel.communication.book;

/**
 * Plain request holder for one page of book contacts.
 */
public class GetBookContactsRequest {
	private int bookId;
	private String sessionId;
	private int offset;
	private int limit;
	/**
	 * Null until set; nothing here trims or checks it.
	 */
	private String flexFilter;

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
