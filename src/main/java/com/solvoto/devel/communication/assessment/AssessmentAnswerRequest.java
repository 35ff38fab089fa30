/*
 * Holds the ids that place one answer (site, user, book, assessment, question), the session id and
 * the answer itself. The int fields default to 0 and the Strings to null, so an unset answer field
 * reads as 0 or null.
 */
package com.solvoto.devel.communication.assessment;

/**
 * Plain request holder for one answer. Of answerId, answerText, answerVideoAttachmentId and
 * attachmentVideoPath only the first one set is sent.
 */
public class AssessmentAnswerRequest {
	private int siteId;
	private int userId;
	private int bookId;
	private int assessmentId;
	private String sessionId;
	private int questionId;
	/**
	 * An int, so an unset answer id reads 0, not null.
	 */
	private int answerId;
	private String answerText;
	/**
	 * Has a getter but no setter, and nothing in this class assigns it, so it reads 0.
	 */
	private int answerVideoAttachmentId;
	/**
	 * Stored as given; nothing here checks that the path exists.
	 */
	private String attachmentVideoPath;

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

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public int getAnswerVideoAttachmentId() {
		return answerVideoAttachmentId;
	}

	public String getAttachmentVideoPath() {
		return attachmentVideoPath;
	}

	public void setAttachmentVideoPath(String attachmentVideoPath) {
		this.attachmentVideoPath = attachmentVideoPath;
	}
}
