/*
 * Holds category, book, entity and entity type ids plus the session id, each with a getter and
 * setter. siteId has a getter but no setter, so it stays 0.
 */
package com.solvoto.devel.communication.book;

/**
 * bookId wins over siteId; no caller sets siteId yet. entityId and entityTypeId are sent only when
 * above 0.
 */
public class UserSegmentQueryCriterionTemplateRequest {
	private int categoryId;
	private int bookId;
	private int siteId;
	/**
	 * When left unset, entityId and entityTypeId read as 0, which looks the same as an explicit 0.
	 */
	private int entityId;
	private int entityTypeId;
	private String sessionId;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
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

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(int entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
