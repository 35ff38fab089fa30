/*
 * Holds a book id, a session id and a list of RecordEventModel events that travel together in one
 * request.
 */
package com.solvoto.devel.communication.book;

import com.solvoto.devel.model.book.RecordEventModel;
import java.util.List;

/**
 * The events are sent as one JSON array.
 */
public class PostRecordEventRequest {
	private int bookId;
	private String sessionId;
	/**
	 * Kept by reference, not copied, so edits to the caller's list after setEvents remain visible
	 * here.
	 */
	private List<RecordEventModel> events;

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

	public List<RecordEventModel> getEvents() {
		return events;
	}

	public void setEvents(List<RecordEventModel> events) {
		this.events = events;
	}
}
