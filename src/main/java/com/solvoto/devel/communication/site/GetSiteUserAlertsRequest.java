package com.solvoto.devel.communication.site;

/**
 * AlertsActivity builds it (limit grows page by page). bookId, limit and lastKnownUpdatedDate are sent
 * only when above 0, the boxed flags only when not null.
 */
public class GetSiteUserAlertsRequest {
	private int siteId;
	private int userId;
	private String sessionId;
	private int categoryId;
	private int bookId;
	private int limit;
	private long lastKnownUpdatedDate;
	private Boolean excludeRead;
	private Boolean excludeUnread;

	public int getSiteId() {
		return siteId;
	}

	public int getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getBookId() {
		return bookId;
	}

	public int getLimit() {
		return limit;
	}

	public long getLastKnownUpdatedDate() {
		return lastKnownUpdatedDate;
	}

	public Boolean getExcludeRead() {
		return excludeRead;
	}

	public Boolean getExcludeUnread() {
		return excludeUnread;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
