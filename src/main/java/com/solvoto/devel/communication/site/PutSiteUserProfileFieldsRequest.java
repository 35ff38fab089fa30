/*
 * Mutable holder that pairs the site, user and session ids, which address the update, with the
 * change model that forms its body.
 */
package com.solvoto.devel.communication.site;

/**
 * The change model is sent as the JSON body.
 */
public class PutSiteUserProfileFieldsRequest {
	private int siteId;
	private int userId;
	private String sessionId;
	/**
	 * Held by reference, so edits made to the model after setChangeRequestModel show in what
	 * getChangeRequestModel returns. It is null until set.
	 */
	private UserSiteProfileFieldListChangeRequestModel changeRequestModel;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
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

	public UserSiteProfileFieldListChangeRequestModel getChangeRequestModel() {
		return changeRequestModel;
	}

	public void setChangeRequestModel(UserSiteProfileFieldListChangeRequestModel changeRequestModel) {
		this.changeRequestModel = changeRequestModel;
	}
}
