/*
 * Carries the login fields as a mutable bean: each setter stores its value as given and each
 * getter returns it, with no checks. siteId reads 0 until set; every other field reads null until
 * set.
 */
package com.solvoto.devel.communication.account;

import com.solvoto.devel.model.session.PlatformType;

/**
 * Plain request holder for the login call. bookId is boxed so it can stay null (no book).
 */
public class LoginRequest {
	private int siteId;
	/**
	 * Boxed, so getBookId can return null and callers must not unbox it without a check.
	 */
	private Integer bookId;
	private String email;
	/**
	 * Stored as a plain String for as long as this object lives.
	 */
	private String password;
	private String bookUid;
	private String deviceUid;
	private String deviceMessagingToken;
	private String sessionId;
	/**
	 * Null until set, like the other reference fields.
	 */
	private PlatformType platform;
	private String osVersion;
	/**
	 * osVersion and clientVersion are free strings; nothing here checks their format.
	 */
	private String clientVersion;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBookUid() {
		return bookUid;
	}

	public void setBookUid(String bookUid) {
		this.bookUid = bookUid;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getDeviceMessagingToken() {
		return deviceMessagingToken;
	}

	public void setDeviceMessagingToken(String deviceMessagingToken) {
		this.deviceMessagingToken = deviceMessagingToken;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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
}
