/*
 * Holds a community id, topic id, session id, offset, limit and flex filter, each with a matching
 * getter and setter pair.
 */
package com.solvoto.devel.communication.community;

public class GetUsersInTopicRequest {
	private int communityId;
	private int topicId;
	private String sessionId;
	/**
	 * offset and limit are primitive ints and read as 0 when left unset.
	 */
	private int offset;
	private int limit;
	/**
	 * Stays null until setFlexFilter is called.
	 */
	private String flexFilter;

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

	public void setFlexFilter(String flexFilter) {
		this.flexFilter = flexFilter;
	}
}
