/*
 * Holds a book id, session id, name and list of field queries, and renders the field queries as a
 * JSON array string. getJsonStringForFields copies each BookSearchQueryFieldQueryModel into the
 * private BookFieldQueryModel, keeping only its user-profile field id, match mode and query, then
 * has Gson serialize that list. setFields must run first, since fields is null until set.
 */
package com.solvoto.devel.communication.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.solvoto.devel.model.book.BookSearchQueryFieldQueryModel;
import com.solvoto.devel.model.book.BookUserQueryMatchModeEnum;

import java.util.ArrayList;
import java.util.List;

public class AddUserQueryRequest {
	private int bookId;
	private String sessionId;
	private String name;
	private List<BookSearchQueryFieldQueryModel> fields;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BookSearchQueryFieldQueryModel> getFields() {
		return fields;
	}

	public void setFields(List<BookSearchQueryFieldQueryModel> fields) {
		this.fields = fields;
	}

	/**
	 * A null fields list throws NullPointerException in the loop, and an empty list yields [].
	 */
	public String getJsonStringForFields() {
		List<BookFieldQueryModel> revisedFields = new ArrayList<>();
		for (BookSearchQueryFieldQueryModel field : fields) {
			BookFieldQueryModel model = BookFieldQueryModel.convert(field);
			revisedFields.add(model);
		}

		// Default Gson settings leave null values out, so a field query with no query string gets
		// no query key.
		Gson gson = new GsonBuilder().create();
		JsonArray jsonArray = gson.toJsonTree(revisedFields).getAsJsonArray();

		return jsonArray.toString();
	}

	/**
	 * Its field names, not those of the source model, become the JSON keys fieldId, query and
	 * matchMode; for example a source with user-profile field id 7 becomes an element with fieldId
	 * 7.
	 */
	private static class BookFieldQueryModel {
		private int fieldId;
		private String query;
		private BookUserQueryMatchModeEnum matchMode;

		public int getFieldId() {
			return fieldId;
		}

		public void setFieldId(int fieldId) {
			this.fieldId = fieldId;
		}

		public String getQuery() {
			return query;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public BookUserQueryMatchModeEnum getMatchMode() {
			return matchMode;
		}

		public void setMatchMode(BookUserQueryMatchModeEnum matchMode) {
			this.matchMode = matchMode;
		}

		public static BookFieldQueryModel convert(BookSearchQueryFieldQueryModel model) {
			BookFieldQueryModel newModel = new BookFieldQueryModel();
			newModel.setFieldId(model.getUserProfileFieldId());
			newModel.setMatchMode(model.getMatchMode());
			newModel.setQuery(model.getQuery());
			return newModel;
		}
	}

}
