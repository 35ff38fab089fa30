package com.solvoto.devel.communication.book;

/**
 * The request for a short login url, built with the with* setters. Nothing sends it yet.
 */
public class GetShortLoginUrlRequest {
	private int chapterId;
	private boolean forLibrary;

	public GetShortLoginUrlRequest withChapterId(int chapterId) {
		this.chapterId = chapterId;
		return this;
	}

	public GetShortLoginUrlRequest withForLibrary(boolean forLibrary) {
		this.forLibrary = forLibrary;
		return this;
	}
}
