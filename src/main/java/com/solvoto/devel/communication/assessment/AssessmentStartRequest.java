/*
 * Names one assessment of one user and book on a site, with the session id, for starting it. Every
 * field has a setter except configHash.
 */
package com.solvoto.devel.communication.assessment;

/**
 * Plain request holder. configHash is sent only when set; no caller sets it yet.
 */
public class AssessmentStartRequest {
	private int siteId;
	private int userId;
	private int bookId;
	private int assessmentId;
	private String sessionId;
	/**
	 * Nothing in this class assigns configHash, so getConfigHash returns null.
	 */
	private String configHash;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getAssessmentId() {
		return assessmentId;
	}

	public void setAssessmentId(int assessmentId) {
		this.assessmentId = assessmentId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getConfigHash() {
		return configHash;
	}
}
