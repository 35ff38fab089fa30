/*
 * Holds a session id, shelves and site hashes, three maps from integer id to hash string for
 * contents, content configs and books, and an optional latitude, longtitude and timestamp. Setters
 * store the given objects as they are, and the user id comes from the KnowledgeApp singleton on
 * each getUserId call.
 */
package com.solvoto.devel.communication.library;

import com.solvoto.devel.singleton.KnowledgeApp;

import java.math.BigDecimal;
import java.util.HashMap;

public class PostLibraryShelvesRequest {
	private String sessionId;

	private String shelvesHash;

	private String siteHash;

	/**
	 * The setters keep the caller's map reference rather than a copy, so later changes to that map
	 * show up in this request.
	 */
	private HashMap<Integer, String> contentConfigHashes;

	private HashMap<Integer, String> contentHashes;

	private HashMap<Integer, String> bookConfigHashes;

	/**
	 * Wrapper and BigDecimal types let each location part stay null when not set; BigDecimal holds
	 * coordinates as exact decimal digits without binary floating-point rounding.
	 */
	private Long locationTimeStamp;

	private BigDecimal latitude;

	private BigDecimal longtitude;


	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getShelvesHash() {
		return shelvesHash;
	}

	public void setShelvesHash(String shelvesHash) {
		this.shelvesHash = shelvesHash;
	}

	public String getSiteHash() {
		return siteHash;
	}

	public void setSiteHash(String siteHash) {
		this.siteHash = siteHash;
	}

	// the user id is always taken from the current account
	public int getUserId() {
		// Evaluated on each call, so it reflects the account that is current at read time, and
		// there is no setter.
		return KnowledgeApp.getInstance().getCurrentAccountUserId();
	}

	public HashMap<Integer, String> getBookConfigHashes() {
		return bookConfigHashes;
	}

	public void setBookConfigHashes(HashMap<Integer, String> bookConfigHashes) {
		this.bookConfigHashes = bookConfigHashes;
	}

	public HashMap<Integer, String> getContentConfigHashes() {
		return contentConfigHashes;
	}

	public void setContentConfigHashes(HashMap<Integer, String> contentConfigHashes) {
		this.contentConfigHashes = contentConfigHashes;
	}

	public HashMap<Integer, String> getContentHashes() {
		return contentHashes;
	}

	public void setContentHashes(HashMap<Integer, String> contentHashes) {
		this.contentHashes = contentHashes;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(BigDecimal longtitude) {
		this.longtitude = longtitude;
	}

	public Long getLocationTimeStamp() {
		return locationTimeStamp;
	}

	public void setLocationTimeStamp(Long locationTimeStamp) {
		this.locationTimeStamp = locationTimeStamp;
	}
}
