/*
 * Mutable holder for account creation with no checks of its own: each setter stores its value as
 * given and each getter returns it. siteId reads 0 until set and every other field reads null.
 */
package com.solvoto.devel.communication.account;

import com.solvoto.devel.model.session.PlatformType;

/**
 * Plain request holder for creating an account. The reset-password call reuses it for siteId and
 * email.
 */
public class PostCreateRequest {
	private int siteId;
	private String fullName;
	private String email;
	private String password;
	private String deviceUid;
	private PlatformType platform;
	/**
	 * voucher and userGroupUid are independent; setting one does not touch the other.
	 */
	private String voucher;
	private String userGroupUid;
	/**
	 * A single String, so any structure in the answers must already be encoded by the caller.
	 */
	private String surveyAnswers;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public PlatformType getPlatform() {
		return platform;
	}

	public void setPlatform(PlatformType platform) {
		this.platform = platform;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getUserGroupUid() {
		return userGroupUid;
	}

	public void setUserGroupUid(String userGroupUid) {
		this.userGroupUid = userGroupUid;
	}

	public String getSurveyAnswers() {
		return surveyAnswers;
	}

	public void setSurveyAnswers(String surveyAnswers) {
		this.surveyAnswers = surveyAnswers;
	}
}
