/*
 * Carries a book id, a session id and one hash per section of book data. Each setter stores its
 * value as given and each getter returns it, with no link between fields. Fields differ only in
 * which accessors they have.
 */
package com.solvoto.devel.communication.book;

/**
 * The request for a whole book. Each hash is what the local cache holds; an unset one stays null
 * and is left out of the URL. The hashes with no setter are not set by any caller yet, and
 * bookConfigHash and contentConfigHash are set but not sent.
 */
public class GetBookServicesAndContentRequest {
	private int bookId;
	private String sessionId;
	/**
	 * bookConfigHash and contentConfigHash have setters but no getters, so nothing outside this
	 * class can read them back.
	 */
	private String bookConfigHash;
	private String contentConfigHash;
	/**
	 * announcementsHash, userProfileConfigHash, userStateHash, collaborateConfigHash and
	 * forumConfigHash have both a getter and a setter.
	 */
	private String announcementsHash;
	private String userProfileConfigHash;
	private String userStateHash;
	/**
	 * posterHash, featuresHash, tutorialsHash, contactsConfigHash, supportConfigHash and
	 * liveStreamConfigHash have getters only, and nothing in this class assigns them, so they read
	 * null.
	 */
	private String posterHash;
	private String featuresHash;
	private String collaborateConfigHash;
	private String forumConfigHash;
	private String tutorialsHash;
	private String contactsConfigHash;
	private String supportConfigHash;
	private String liveStreamConfigHash;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setBookConfigHash(String bookConfigHash) {
		this.bookConfigHash = bookConfigHash;
	}

	public void setContentConfigHash(String contentConfigHash) {
		this.contentConfigHash = contentConfigHash;
	}

	public String getAnnouncementsHash() {
		return announcementsHash;
	}

	public void setAnnouncementsHash(String announcementsHash) {
		this.announcementsHash = announcementsHash;
	}

	public String getUserProfileConfigHash() {
		return userProfileConfigHash;
	}

	public void setUserProfileConfigHash(String userProfileConfigHash) {
		this.userProfileConfigHash = userProfileConfigHash;
	}

	public String getUserStateHash() {
		return userStateHash;
	}

	public void setUserStateHash(String userStateHash) {
		this.userStateHash = userStateHash;
	}

	public String getPosterHash() {
		return posterHash;
	}

	public String getFeaturesHash() {
		return featuresHash;
	}

	public String getCollaborateConfigHash() {
		return collaborateConfigHash;
	}

	public void setCollaborateConfigHash(String collaborateConfigHash) {
		this.collaborateConfigHash = collaborateConfigHash;
	}

	public String getForumConfigHash() {
		return forumConfigHash;
	}

	public void setForumConfigHash(String forumConfigHash) {
		this.forumConfigHash = forumConfigHash;
	}

	public String getTutorialsHash() {
		return tutorialsHash;
	}

	public String getContactsConfigHash() {
		return contactsConfigHash;
	}

	public String getSupportConfigHash() {
		return supportConfigHash;
	}

	public String getLiveStreamConfigHash() {
		return liveStreamConfigHash;
	}
}
