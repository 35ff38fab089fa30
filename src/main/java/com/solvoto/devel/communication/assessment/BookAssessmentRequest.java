/*
 * Names a book and session for fetching the book's assessments.
 */
package com.solvoto.devel.communication.assessment;

/**
 * Request for a book's assessments. The two hashes are sent only when set.
 */
public class BookAssessmentRequest {
	private int bookId;
	private String sessionId;
	/**
	 * Neither hash has a setter and nothing in this class assigns them, so both read null.
	 */
	private String assessmentConfigListHash;
	private String assessmentProgressListHash;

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

	public String getAssessmentConfigListHash() {
		return assessmentConfigListHash;
	}

	public String getAssessmentProgressListHash() {
		return assessmentProgressListHash;
	}
}
