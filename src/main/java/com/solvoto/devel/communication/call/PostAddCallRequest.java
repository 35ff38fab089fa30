/*
 * Plain holder for a session id and four numeric ids (target user, book, community and community
 * topic), each set and read through matching accessors.
 */
package com.solvoto.devel.communication.call;

public class PostAddCallRequest {
	private String sessionId;

	/**
	 * As primitive ints these default to 0 when never set, so an unset id cannot be told apart
	 * from an explicit 0.
	 */
	private int targetUserId;
	private int bookId;
	private int communityId;
	private int communityTopicId;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(int targetUserId) {
		this.targetUserId = targetUserId;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public int getCommunityTopicId() {
		return communityTopicId;
	}

	public void setCommunityTopicId(int communityTopicId) {
		this.communityTopicId = communityTopicId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
