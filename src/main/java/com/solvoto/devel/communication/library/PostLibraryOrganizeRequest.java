/*
 * Builds a request fluently: each with method sets one field and returns this so calls chain, and
 * getShelvesJson turns the shelf list into a JSON array string through the app-wide Gson from
 * KnowledgeApp.
 */
package com.solvoto.devel.communication.library;

import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.List;

public class PostLibraryOrganizeRequest {
	protected int userId;
	protected String sessionId;
	protected List<Shelf> shelves;


	public PostLibraryOrganizeRequest withUserId(int userId) {
		this.userId = userId;
		return this;
	}

	public PostLibraryOrganizeRequest withSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	public PostLibraryOrganizeRequest withShelves(List<Shelf> shelves) {
		this.shelves = shelves;
		return this;
	}

	public int getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getShelvesJson() {
		// serialize the shelves as a JSON array
		String result = KnowledgeApp.getInstance().getGsonInstance().toJson(shelves.toArray());
		return result;
	}

	public static class Shelf {
		public String name;
		public Integer id;
		public List<Integer> bookIds;
	}
}
