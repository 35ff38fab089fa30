/*
 * Holds community and topic ids, the session id, the message text, an Attachment and a long
 * lastKnownModificationDate, each with its own getter and setter.
 */
package com.solvoto.devel.communication.community;

import com.solvoto.devel.model.media.Attachment;

/**
 * Plain request holder for a new topic message, with an optional attachment.
 */
public class PostAddMessageToTopicRequest {
	private int communityId;
	private int topicId;
	private String sessionId;
	/**
	 * A long, so an unset value reads as 0L.
	 */
	private long lastKnownModificationDate;
	private String text;
	/**
	 * Stays null until setAttachment runs. The reference is stored as given, not copied, so later
	 * changes to that Attachment object show up here.
	 */
	private Attachment attachment;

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

	public long getLastKnownModificationDate() {
		return lastKnownModificationDate;
	}

	public void setLastKnownModificationDate(long lastKnownModificationDate) {
		this.lastKnownModificationDate = lastKnownModificationDate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
