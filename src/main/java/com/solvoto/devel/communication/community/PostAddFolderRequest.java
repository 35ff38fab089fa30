/*
 * Holds a community id, a user id, a session id and a title, each with a getter and setter. The
 * title and session id stay null until they are set.
 */
package com.solvoto.devel.communication.community;

public class PostAddFolderRequest {
	private int communityId;
	private int userId;
	private String sessionId;
	private String title;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
