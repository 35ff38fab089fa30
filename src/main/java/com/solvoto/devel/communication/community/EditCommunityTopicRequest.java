/*
 * Holds a session id, community, topic and owner ids, a description, a title and three flags, with
 * one getter and setter per field and no checks or defaults.
 */
package com.solvoto.devel.communication.community;

public class EditCommunityTopicRequest {
	private String sessionId;
	private int communityId;
	private int topicId;
	private int ownerUserId;
	private String description;
	private String title;
	/**
	 * The flags are Boolean wrappers, so each can be null as well as true or false; unboxing one
	 * into a boolean while it is null throws NullPointerException.
	 */
	private Boolean usersCanInvite;
	private Boolean isPublic;
	private Boolean isDefault;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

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

	public int getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(int ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getUsersCanInvite() {
		return usersCanInvite;
	}

	public void setUsersCanInvite(Boolean usersCanInvite) {
		this.usersCanInvite = usersCanInvite;
	}

	/**
	 * The accessor names drop the field's is prefix, so getter-based property naming yields public
	 * and default while the fields are named isPublic and isDefault.
	 */
	public Boolean getPublic() {
		return isPublic;
	}

	public void setPublic(Boolean aPublic) {
		isPublic = aPublic;
	}

	public Boolean getDefault() {
		return isDefault;
	}

	public void setDefault(Boolean aDefault) {
		isDefault = aDefault;
	}
}
