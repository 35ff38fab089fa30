/*
 * Holds the community id, session id, title and description for a new topic, along with a folder
 * id, a user segment id and two Boolean flags.
 */
package com.solvoto.devel.communication.community;

/**
 * Plain request holder for a new topic. The boxed flags stay null until set and are sent only when
 * not null; folderId and userSegmentId only when above 0.
 */
public class PostAddTopicRequest {
	private int communityId;
	private String sessionId;
	private String title;
	/**
	 * folderId and userSegmentId are plain ints, so an unset value reads as 0.
	 */
	private int folderId;
	private int userSegmentId;
	private String description;
	/**
	 * Boxed Booleans have three states: null when never set, or true or false once set.
	 */
	private Boolean usersCanInvite;
	private Boolean postingUsersWhitelisted;

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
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

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public int getUserSegmentId() {
		return userSegmentId;
	}

	public void setUserSegmentId(int userSegmentId) {
		this.userSegmentId = userSegmentId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the boxed value, which may be null. Unboxing it into a boolean without a null check
	 * throws a NullPointerException.
	 */
	public Boolean isUsersCanInvite() {
		return usersCanInvite;
	}

	public void setUsersCanInvite(Boolean usersCanInvite) {
		this.usersCanInvite = usersCanInvite;
	}

	public Boolean isPostingUsersWhitelisted() {
		return postingUsersWhitelisted;
	}

	public void setPostingUsersWhitelisted(Boolean postingUsersWhitelisted) {
		this.postingUsersWhitelisted = postingUsersWhitelisted;
	}
}
