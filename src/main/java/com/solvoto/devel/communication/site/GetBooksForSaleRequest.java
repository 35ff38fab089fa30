/*
 * Mutable holder that pairs a site id with a session id for the books-for-sale read. It holds no
 * logic.
 */
package com.solvoto.devel.communication.site;

public class GetBooksForSaleRequest {
	private int siteId;
	private String sessionId;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
