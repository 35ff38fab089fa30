/*
 * Mutable holder for tagging one entity, found by its type id and id. It carries a tag id, one
 * kind of value, and option ids to add and to remove, and it stores them without checks.
 */
package com.solvoto.devel.communication.tags;

/**
 * date, the location and the option ids are alternatives; the first one set is sent.
 */
public class PutTagToMessageRequest {
	private String sessionId;
	private int entityTypeId;
	private int entityId;
	private int tagId;
	/**
	 * A long that defaults to 0, so 0 looks the same as a date that was never set.
	 */
	private long date;
	/**
	 * Latitude and longitude are boxed Doubles, so null marks an unset coordinate, a state the
	 * primitive date field cannot show.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * A String, so several option ids fit in one value; it is null until set.
	 */
	private String tagOptionIds;
	/**
	 * Set separately from tagOptionIds, so one request can add some options and remove others.
	 */
	private String untagOptionIds;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(int entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getTagOptionIds() {
		return tagOptionIds;
	}

	public void setTagOptionIds(String tagOptionIds) {
		this.tagOptionIds = tagOptionIds;
	}

	public String getUntagOptionIds() {
		return untagOptionIds;
	}

	public void setUntagOptionIds(String untagOptionIds) {
		this.untagOptionIds = untagOptionIds;
	}
}
