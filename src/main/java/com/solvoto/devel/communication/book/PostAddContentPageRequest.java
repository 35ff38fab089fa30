/*
 * Carries the fields for one new content page: content and chapter ids, the session id, a title,
 * an HTML body, a video attachment id and a list of attachment ids. Each field starts at its Java
 * default, 0 or null, until set. bodyHeading, newChapterName and tocImage have getters but no
 * setters, so here they only ever return null.
 */
package com.solvoto.devel.communication.book;

import java.util.List;

/**
 * Plain request holder for a new content page. Empty optional fields are left out. bodyHeading,
 * newChapterName and tocImage are not set by any caller yet.
 */
public class PostAddContentPageRequest {
	private int contentId;
	private int chapterId;
	private String sessionId;
	private String title;
	private String bodyHtml;
	private String bodyHeading;
	private String newChapterName;
	private int videoAttachmentId;
	/**
	 * The list is kept by reference: setAttachmentIds stores the caller's own list, so later
	 * changes to that list show up here.
	 */
	private List<Integer> attachmentIds;
	private String tocImage;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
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

	public String getBodyHtml() {
		return bodyHtml;
	}

	public void setBodyHtml(String bodyHtml) {
		this.bodyHtml = bodyHtml;
	}

	public String getBodyHeading() {
		return bodyHeading;
	}

	public String getNewChapterName() {
		return newChapterName;
	}

	public int getVideoAttachmentId() {
		return videoAttachmentId;
	}

	public void setVideoAttachmentId(int videoAttachmentId) {
		this.videoAttachmentId = videoAttachmentId;
	}

	public List<Integer> getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(List<Integer> attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	/**
	 * The attachment ids joined with commas, e.g. "12,15". attachmentIds must be set first.
	 */
	public String getStringForAttachmentIds() {
		StringBuilder sb = new StringBuilder();
		// An empty list skips the loop and gives an empty string, while a null list fails on
		// size() with a NullPointerException.
		for (int i = 0; i < attachmentIds.size(); i++) {
			sb.append(attachmentIds.get(i));
			// A comma goes only between items: for [12, 15], i=0 appends 12 and then a comma
			// because 1 < 2, and i=1 appends 15 with no comma because 2 < 2 is false.
			if (i + 1 < attachmentIds.size()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public String getTocImage() {
		return tocImage;
	}
}
