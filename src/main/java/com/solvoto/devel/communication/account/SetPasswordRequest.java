package com.solvoto.devel.communication.account;

import com.solvoto.devel.singleton.KnowledgeApp;

/**
 * Plain request holder for setting a new password. siteId has no field here and is read from the
 * app, as the callers never set it.
 */
public class SetPasswordRequest {
	private String resetToken;
	private String password;

	// the site id is always taken from the app
	public int getSiteId() {
		return KnowledgeApp.getInstance().getSiteId();
	}

	public String getResetToken() {
		return resetToken;
	}

	public void setResetToken(String resetToken) {
		this.resetToken = resetToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
