/*
 * Plain holder whose getters and setters only store and return; nothing here checks which fields a
 * given announcement call needs. The ints default to 0, the booleans to false and the Strings to
 * null.
 */
package com.solvoto.devel.communication.book;

/**
 * Used to add, edit, publish and delete announcements. attachment is a file path.
 */
public class AnnouncementRequest {
	private int bookId;
	private int announcementId;
	private String sessionId;
	private String title;
	private String body;
	/**
	 * publish and sendPushNotification are separate flags; setting one does not change the other.
	 */
	private boolean publish;
	private boolean sendPushNotification;
	/**
	 * Has a getter but no setter, and nothing in this class assigns it, so it reads 0.
	 */
	private int queryId;
	/**
	 * Stored as given; 0 until set.
	 */
	private int segmentId;
	private String attachment;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(int announcementId) {
		this.announcementId = announcementId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isPublish() {
		return publish;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	public boolean isSendPushNotification() {
		return sendPushNotification;
	}

	public void setSendPushNotification(boolean sendPushNotification) {
		this.sendPushNotification = sendPushNotification;
	}

	public int getQueryId() {
		return queryId;
	}

	public int getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
