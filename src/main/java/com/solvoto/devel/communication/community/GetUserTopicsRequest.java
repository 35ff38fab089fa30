package com.solvoto.devel.communication.community;

/**
 * Plain request holder for the user's topics in a community. hash is set by callers but not sent.
 */
public class GetUserTopicsRequest {
	private int communityId;
	private int userId;
	private String sessionId;
	private String hash;

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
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

	public void setHash(String hash) {
		this.hash = hash;
	}
}
