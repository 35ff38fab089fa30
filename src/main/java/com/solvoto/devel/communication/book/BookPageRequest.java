/*
 * Holds the book, session, file path and content type for a page upload; path and contentType are
 * stored as given, with no check that they agree.
 */
package com.solvoto.devel.communication.book;

/**
 * Plain request holder for uploading one file as a book page.
 */
public class BookPageRequest {
	private int bookId;
	private String sessionId;
	private String path;
	private String contentType;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
