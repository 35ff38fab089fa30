/*
 * Plain holder for a session id, a config hash, a book id and a community id, read and written
 * through simple accessors.
 */
package com.solvoto.devel.communication.community;

public class GetCommunityConfigRequest {
	private String sessionId;
	private String configHash;
	/**
	 * Both ids default to 0 when never set.
	 */
	private int bookId;
	private int communityId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getConfigHash() {
		return configHash;
	}

	public void setConfigHash(String configHash) {
		this.configHash = configHash;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}
}
