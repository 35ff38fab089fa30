/*
 * Mutable holder for one paged storage listing. It carries the book, user and session, offset and
 * limit for the page, a text filter, a folder and three optional switches, and it only stores and
 * returns them.
 */
package com.solvoto.devel.communication.storage;

/**
 * Plain request holder for one page of storage items. The boxed flags stay null until set and are
 * sent only when not null.
 */
public class GetStorageItemsRequest {
	private int bookId;
	private int userId;
	private String sessionId;
	/**
	 * offset and limit are plain ints, so either one reads as 0 if the caller never sets it.
	 */
	private int offset;
	private int limit;
	/**
	 * Null until set.
	 */
	private String flexFilter;
	/**
	 * 0 until set, like the other int fields.
	 */
	private int folderId;
	/**
	 * Boxed like the two flags after it, so null (unset) stays distinct from false.
	 */
	private Boolean removeFolders;
	private Boolean removeFiles;
	private Boolean includeArchived;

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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFlexFilter() {
		return flexFilter;
	}

	public void setFlexFilter(String flexFilter) {
		this.flexFilter = flexFilter;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	/**
	 * Returns the boxed value, so unboxing it while it is null throws NullPointerException; the
	 * same holds for isRemoveFiles and isIncludeArchived.
	 */
	public Boolean isRemoveFolders() {
		return removeFolders;
	}

	public void setRemoveFolders(Boolean removeFolders) {
		this.removeFolders = removeFolders;
	}

	public Boolean isRemoveFiles() {
		return removeFiles;
	}

	public void setRemoveFiles(Boolean removeFiles) {
		this.removeFiles = removeFiles;
	}

	public Boolean isIncludeArchived() {
		return includeArchived;
	}

	public void setIncludeArchived(Boolean includeArchived) {
		this.includeArchived = includeArchived;
	}
}
