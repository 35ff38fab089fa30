package com.solvoto.devel.communication.community;

/**
 * Plain request holder for the messages around one message. limit is set by the caller but not
 * sent.
 */
public class GetCommunitySurroundingMessagesRequest {
	private int communityId;
	private int topicId;
	private int messageId;
	private String sessionId;
	private int limit;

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

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
