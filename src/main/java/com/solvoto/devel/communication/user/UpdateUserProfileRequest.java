/*
 * Mutable holder for one profile update. It carries the site, user and session, the name parts, a
 * new password with the current one, and a picture path with four crop values. The class itself
 * only stores these values.
 */
package com.solvoto.devel.communication.user;

/**
 * Plain request holder for a profile update. Empty text fields are left out of the form, and the
 * profile picture is sent only when its path is set.
 */
public class UpdateUserProfileRequest {
	private int siteId;
	private int userId;
	private String sessionId;
	/**
	 * fullName, firstName and lastName are separate fields, and nothing here ties them together or
	 * checks that they agree.
	 */
	private String fullName;
	private String firstName;
	private String lastName;
	/**
	 * password and currentPassword are separate Strings, both null until set.
	 */
	private String password;
	private String currentPassword;
	/**
	 * Null until set.
	 */
	private String profilePicPath;
	/**
	 * The four crop values are ints that default to 0, so a caller who sets only the path leaves
	 * all four at 0.
	 */
	private int profilePicCropX;
	private int profilePicCropY;
	private int profilePicCropWidth;
	private int profilePicCropHeight;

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

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public int getProfilePicCropX() {
		return profilePicCropX;
	}

	public void setProfilePicCropX(int profilePicCropX) {
		this.profilePicCropX = profilePicCropX;
	}

	public int getProfilePicCropY() {
		return profilePicCropY;
	}

	public void setProfilePicCropY(int profilePicCropY) {
		this.profilePicCropY = profilePicCropY;
	}

	public int getProfilePicCropWidth() {
		return profilePicCropWidth;
	}

	public void setProfilePicCropWidth(int profilePicCropWidth) {
		this.profilePicCropWidth = profilePicCropWidth;
	}

	public int getProfilePicCropHeight() {
		return profilePicCropHeight;
	}

	public void setProfilePicCropHeight(int profilePicCropHeight) {
		this.profilePicCropHeight = profilePicCropHeight;
	}
}
