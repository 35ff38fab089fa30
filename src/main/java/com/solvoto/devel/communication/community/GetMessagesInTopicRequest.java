package com.solvoto.devel.communication.community;

/**
 * Plain request holder for one page of topic messages. beforeMessageId wins over sinceDate.
 * markAsRead is boxed and sent only when not null. saveMessagesToDB is not sent; it tells the
 * service to cache the result.
 */
public class GetMessagesInTopicRequest {
	private int communityId;
	private int topicId;
	private String sessionId;
	private int beforeMessageId;
	private long sinceDate;
	private Boolean markAsRead;
	private boolean saveMessagesToDB;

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

	public int getBeforeMessageId() {
		return beforeMessageId;
	}

	public void setBeforeMessageId(int beforeMessageId) {
		this.beforeMessageId = beforeMessageId;
	}

	public long getSinceDate() {
		return sinceDate;
	}

	public void setSinceDate(long sinceDate) {
		this.sinceDate = sinceDate;
	}

	public Boolean isMarkAsRead() {
		return markAsRead;
	}

	public void setMarkAsRead(Boolean markAsRead) {
		this.markAsRead = markAsRead;
	}

	public boolean isSaveMessagesToDB() {
		return saveMessagesToDB;
	}

	public void setSaveMessagesToDB(boolean saveMessagesToDB) {
		this.saveMessagesToDB = saveMessagesToDB;
	}
}
