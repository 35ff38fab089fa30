/*
 * Gathers site, user, book, survey and question ids with a session id, plus an offset, a limit and
 * a filter string. Each int field is 0 and each String is null until its setter runs. hash has
 * only a getter, so within this class it never holds anything but null.
 */
package com.solvoto.devel.communication.book;

/**
 * Used for survey results, submissions and progress. filter is sent as flexFilter. No caller sets
 * hash yet.
 */
public class SurveyResultsRequest {
	private int siteId;
	private int userId;
	private int bookId;
	private int surveyId;
	private int questionId;
	private String sessionId;
	/**
	 * offset and limit are plain ints, so an unset pair reads as 0 and 0 and cannot be told apart
	 * from an explicit 0.
	 */
	private int offset;
	private int limit;
	private String filter;
	private String hash;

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

	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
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

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getHash() {
		return hash;
	}
}
