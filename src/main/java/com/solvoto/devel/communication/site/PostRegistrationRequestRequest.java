/*
 * Mutable holder for an access request. It carries no session id, only the site and the
 * requester's full name and email.
 */
package com.solvoto.devel.communication.site;

/**
 * Plain request holder for asking a site for access.
 */
public class PostRegistrationRequestRequest {
	private int siteId;
	private String fullName;
	private String email;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
