package com.solvoto.devel.communication.community;

/**
 * Plain request holder for community users. offset and limit are boxed and sent only when not null.
 * forMyself false makes the service cache the result.
 */
public class GetUsersInCommunityRequest {
	private int communityId;
	private String userIds;
	private String sessionId;
	private boolean forMyself;
	private Integer offset;
	private Integer limit;
	private String flexFilter;

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isForMyself() {
		return forMyself;
	}

	public void setForMyself(boolean forMyself) {
		this.forMyself = forMyself;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getFlexFilter() {
		return flexFilter;
	}

	public void setFlexFilter(String flexFilter) {
		this.flexFilter = flexFilter;
	}
}
