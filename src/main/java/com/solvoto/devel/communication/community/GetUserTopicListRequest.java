package com.solvoto.devel.communication.community;

/**
 * Plain request holder for one page of the user's topics. No caller sets sortAscending or
 * flexFilter yet: sortAscending is sent as false and flexFilter is left out.
 */
public class GetUserTopicListRequest {
	private int communityId;
	private int userId;
	private String sessionId;
	private boolean sortAscending;
	private int offset;
	private int limit;
	private String flexFilter;
	private String topicListHash;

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

	public boolean isSortAscending() {
		return sortAscending;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFlexFilter() {
		return flexFilter;
	}

	public String getTopicListHash() {
		return topicListHash;
	}

	public void setTopicListHash(String topicListHash) {
		this.topicListHash = topicListHash;
	}
}
