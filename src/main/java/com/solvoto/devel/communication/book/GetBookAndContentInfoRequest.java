/*
 * Plain mutable holder for a content id, a session id and three hash strings, with getters and
 * setters that store and return values unchanged.
 */
package com.solvoto.devel.communication.book;

public class GetBookAndContentInfoRequest {
	/**
	 * Protected rather than private, so subclasses and classes in this package can set them
	 * directly; contentId is 0 and the hashes are null until set.
	 */
	protected int contentId;
	protected String sessionId;
	protected String configHash;
	protected String hash;
	protected String summaryHash;


	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getConfigHash() {
		return configHash;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setConfigHash(String configHash) {
		this.configHash = configHash;
	}

	public String getSummaryHash() {
		return summaryHash;
	}

	public void setSummaryHash(String summaryHash) {
		this.summaryHash = summaryHash;
	}
}
