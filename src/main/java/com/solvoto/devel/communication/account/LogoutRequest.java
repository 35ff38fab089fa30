/*
 * Holds the session id for a logout call, null until set.
 */
package com.solvoto.devel.communication.account;

public class LogoutRequest {
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
