package com.solvoto.devel.communication.book;

/**
 * Asks for or answers access to one shared profile field. state is the id of a
 * UserProfileFieldSharedStatusEnum. The two hashes are sent only when set; no caller sets them yet.
 */
public class ProfileFieldAccessRequest {
	private int bookId;
	private int userId;
	private int viewerUserId;
	private int fieldId;
	private String sessionId;
	private int state;
	private String profileConfigHash;
	private String contactDetailsHash;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getViewerUserId() {
		return viewerUserId;
	}

	public void setViewerUserId(int viewerUserId) {
		this.viewerUserId = viewerUserId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getProfileConfigHash() {
		return profileConfigHash;
	}

	public String getContactDetailsHash() {
		return contactDetailsHash;
	}
}
