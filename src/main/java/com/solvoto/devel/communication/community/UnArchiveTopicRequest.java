/*
 * Mutable holder that names the topic to restore, the user and community it belongs to, and the
 * session making the call. Each getter returns its stored value unchanged.
 */
package com.solvoto.devel.communication.community;

/**
 * folderId is sent only when above 0.
 */
public class UnArchiveTopicRequest {
	private int communityId;
	private int userId;
	private int topicId;
	private String sessionId;
	/**
	 * Left at Java's default of 0 when the caller never sets it.
	 */
	private int folderId;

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

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
}
