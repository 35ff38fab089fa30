package com.solvoto.devel.communication.book;

/**
 * Plain request holder. The two hashes are sent only when set; no caller sets them yet.
 */
public class BookSurveyRequest {
	private int bookId;
	private String sessionId;
	private String surveyConfigListHash;
	private String surveyProgressListHash;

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

	public String getSurveyConfigListHash() {
		return surveyConfigListHash;
	}

	public String getSurveyProgressListHash() {
		return surveyProgressListHash;
	}
}
