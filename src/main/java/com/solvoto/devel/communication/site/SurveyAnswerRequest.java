/*
 * Mutable holder for one answer to one survey question. It records where the answer belongs (site,
 * book, survey, question), who gives it (user, session) and the answer itself, and the getters
 * return what the setters stored.
 */
package com.solvoto.devel.communication.site;

import com.solvoto.devel.model.survey.SurveyAnswerTypeEnum;

/**
 * Plain request holder for one survey answer. The type decides which of answerChoiceId, value, text
 * and answerAttachment is sent.
 */
public class SurveyAnswerRequest {
	private int siteId;
	private int userId;
	private String sessionId;
	private int bookId;
	private int surveyId;
	private int questionId;
	/**
	 * The enum constant that picks the answer kind; it is null until set.
	 */
	private SurveyAnswerTypeEnum type;
	/**
	 * answerChoiceId and value are ints that default to 0, so the field alone cannot show whether
	 * the caller set 0 or never set it.
	 */
	private int answerChoiceId;
	private int value;
	/**
	 * The String answer fields default to null, which marks the text and the attachment as absent.
	 */
	private String text;
	/**
	 * Held as a String, unlike the Attachment objects that PostStorageItemRequest and
	 * PostAddTopicWithMessageRequest carry.
	 */
	private String answerAttachment;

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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public SurveyAnswerTypeEnum getType() {
		return type;
	}

	public void setType(SurveyAnswerTypeEnum type) {
		this.type = type;
	}

	public int getAnswerChoiceId() {
		return answerChoiceId;
	}

	public void setAnswerChoiceId(int answerChoiceId) {
		this.answerChoiceId = answerChoiceId;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAnswerAttachment() {
		return answerAttachment;
	}

	public void setAnswerAttachment(String answerAttachment) {
		this.answerAttachment = answerAttachment;
	}
}
