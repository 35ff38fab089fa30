/*
 * Mutable holder that names the site, the user to read and the session for a user detail read. It
 * has no logic beyond storing values.
 */
package com.solvoto.devel.communication.user;

public class GetUserDetailRequest {
	private int siteId;
	private int userId;
	private String sessionId;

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
}
