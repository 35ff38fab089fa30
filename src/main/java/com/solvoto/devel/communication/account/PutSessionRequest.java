/*
 * Pairs a session id with a messaging token for a session update; both are plain Strings that stay
 * null until set.
 */
package com.solvoto.devel.communication.account;

public class PutSessionRequest {
	private String sessionId;
	private String deviceMessagingToken;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDeviceMessagingToken() {
		return deviceMessagingToken;
	}

	public void setDeviceMessagingToken(String deviceMessagingToken) {
		this.deviceMessagingToken = deviceMessagingToken;
	}
}
