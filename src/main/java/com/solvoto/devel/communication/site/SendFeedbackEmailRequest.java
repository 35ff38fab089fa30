/*
 * Mutable holder for one feedback mail. It carries the sender, the platform, OS and client build,
 * the text, an optional error and up to three attachments, and each field is only stored and
 * returned.
 */
package com.solvoto.devel.communication.site;

import com.solvoto.devel.model.session.PlatformType;

/**
 * Plain request holder for the feedback mail. Empty text fields are left out. siteId is a String
 * because the caller passes one.
 */
public class SendFeedbackEmailRequest {
	private String siteId;
	private String sessionId;
	private String email;
	/**
	 * The enum constant for the device's platform, the same type ClientCheckRequest uses. It is
	 * null until set.
	 */
	private PlatformType platform;
	private String osVersion;
	private String clientVersion;
	private String text;
	/**
	 * Kept apart from text so an error report can travel alongside what the user wrote.
	 */
	private String error;
	/**
	 * Three fixed slots rather than a list, so at most three attachments fit. Each slot is a
	 * String and stays null while unused.
	 */
	private String attachment1;
	private String attachment2;
	private String attachment3;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PlatformType getPlatform() {
		return platform;
	}

	public void setPlatform(PlatformType platform) {
		this.platform = platform;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getAttachment1() {
		return attachment1;
	}

	public void setAttachment1(String attachment1) {
		this.attachment1 = attachment1;
	}

	public String getAttachment2() {
		return attachment2;
	}

	public void setAttachment2(String attachment2) {
		this.attachment2 = attachment2;
	}

	public String getAttachment3() {
		return attachment3;
	}

	public void setAttachment3(String attachment3) {
		this.attachment3 = attachment3;
	}
}
