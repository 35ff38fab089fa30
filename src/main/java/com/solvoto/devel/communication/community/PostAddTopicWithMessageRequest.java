/*
 * Mutable holder that whatever sends the new-topic call fills through setters and reads back
 * through getters. It does no checks, so the caller must set each field it needs before handing
 * the object on.
 */
package com.solvoto.devel.communication.community;

import com.solvoto.devel.model.media.Attachment;

/**
 * Plain request holder for a new topic that starts with one message (a support ticket).
 */
public class PostAddTopicWithMessageRequest {
	/**
	 * An int, so a community that is never set reads as 0.
	 */
	private int communityId;
	private String sessionId;
	private String text;
	/**
	 * Stays null until setAttachment is called, so a reader must treat null as no file.
	 */
	private Attachment attachment;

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
