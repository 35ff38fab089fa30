/*
 * Holds a session id, shelves and site hashes, and OS and client version strings. The user id has
 * no field and is fetched from the KnowledgeApp singleton whenever getUserId is called.
 */
package com.solvoto.devel.communication.library;

import com.solvoto.devel.singleton.KnowledgeApp;

public class GetLibraryShelvesRequest {
	protected String sessionId;

	protected String shelvesHash;

	protected String siteHash;

	protected String osVersion;

	protected String clientVersion;


	// the user id is always taken from the current account
	public int getUserId() {
		// Read at call time, so the result follows whichever account is current when the getter
		// runs, not when the request was filled in.
		return KnowledgeApp.getInstance().getCurrentAccountUserId();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getShelvesHash() {
		return shelvesHash;
	}

	public void setShelvesHash(String shelvesHash) {
		this.shelvesHash = shelvesHash;
	}

	public String getSiteHash() {
		return siteHash;
	}

	public void setSiteHash(String siteHash) {
		this.siteHash = siteHash;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
}
