/*
 * Mutable holder for marking one alert read: the site, user and session, the alert's id, its
 * category and a timestamp. It does nothing beyond storing them.
 */
package com.solvoto.devel.communication.site;

/**
 * AlertsActivity builds it when an alert is opened.
 */
public class PostSiteUserAlertsMarkAsReadRequest {
	private int siteId;
	private int userId;
	/**
	 * Identifies the single alert. There is no constructor that requires it, so it stays 0 if it
	 * is never set.
	 */
	private int alertId;
	private String sessionId;
	private int categoryId;
	/**
	 * A long, unlike the int ids beside it; it is 0 until set.
	 */
	private long timestamp;

	public int getSiteId() {
		return siteId;
	}

	public int getUserId() {
		return userId;
	}

	public int getAlertId() {
		return alertId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
