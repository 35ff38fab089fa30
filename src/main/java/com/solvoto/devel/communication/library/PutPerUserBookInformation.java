/*
 * Mutable holder for one write of a user's settings on a book. It carries the session, the user
 * and book ids, a list of profile field values and two optional switches, and it stores and
 * returns them without checks.
 */
package com.solvoto.devel.communication.library;

import com.solvoto.devel.model.user.UserProfileFieldValue;

import java.util.List;

/**
 * Per-user settings for one book. The flags are boxed and stay null until set; a null flag is
 * left out of the request.
 */
public class PutPerUserBookInformation {
	private String sessionId;
	private int userId;
	private int bookId;
	/**
	 * The setter keeps the caller's list itself, not a copy, so changes the caller makes
	 * afterwards show through getProfileFields.
	 */
	private List<UserProfileFieldValue> profileFields;
	/**
	 * Boolean rather than boolean, so an unset switch (null) can be told apart from an explicit
	 * false.
	 */
	private Boolean enableContactsNotifications;
	private Boolean enableLocationTracking;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public List<UserProfileFieldValue> getProfileFields() {
		return profileFields;
	}

	public void setProfileFields(List<UserProfileFieldValue> profileFields) {
		this.profileFields = profileFields;
	}

	/**
	 * Returns the boxed value as is, so unboxing it into a boolean throws NullPointerException
	 * while it is still null.
	 */
	public Boolean isEnableContactsNotifications() {
		return enableContactsNotifications;
	}

	public void setEnableContactsNotifications(Boolean enableContactsNotifications) {
		this.enableContactsNotifications = enableContactsNotifications;
	}

	public Boolean isEnableLocationTracking() {
		return enableLocationTracking;
	}

	public void setEnableLocationTracking(Boolean enableLocationTracking) {
		this.enableLocationTracking = enableLocationTracking;
	}
}
