package com.solvoto.devel.communication.call;

/**
 * Plain request holder for accepting, declining, cancelling or ending a call.
 */
public class PostUpdateCallRequest {
	private String sessionId;
	private int bookId;
	private int callId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}
}
