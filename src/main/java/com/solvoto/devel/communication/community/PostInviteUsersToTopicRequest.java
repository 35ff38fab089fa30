/*
 * Mutable holder for one invitation call into a topic of a community. Fields are only stored and
 * returned, with no checks and no defaults beyond Java's own.
 */
package com.solvoto.devel.communication.community;

/**
 * Plain request holder for inviting users. userIds, userSegmentId and inviteEveryone can go
 * together; each is sent only when set.
 */
public class PostInviteUsersToTopicRequest {
	private int communityId;
	private int topicId;
	private String sessionId;
	/**
	 * Held as one String rather than a list, so the caller must join the ids itself. Null means no
	 * user ids were given.
	 */
	private String userIds;
	/**
	 * An int, so a segment that is never set reads as 0.
	 */
	private int userSegmentId;
	/**
	 * Defaults to false, so everyone is invited only after setInviteEveryone(true) is called.
	 */
	private boolean inviteEveryone;

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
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

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public int getUserSegmentId() {
		return userSegmentId;
	}

	public void setUserSegmentId(int userSegmentId) {
		this.userSegmentId = userSegmentId;
	}

	public boolean isInviteEveryone() {
		return inviteEveryone;
	}

	public void setInviteEveryone(boolean inviteEveryone) {
		this.inviteEveryone = inviteEveryone;
	}
}
