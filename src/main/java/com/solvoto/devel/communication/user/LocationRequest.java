/*
 * Mutable holder for one position sample: the session, a separate location session id, latitude,
 * longitude and the time of the fix.
 */
package com.solvoto.devel.communication.user;

/**
 * Plain request holder for the location call that LocationService sends.
 */
public class LocationRequest {
	private String sessionId;
	/**
	 * Kept apart from sessionId; both are Strings that stay null until set.
	 */
	private String locationSessionId;
	/**
	 * Latitude and longitude are primitive doubles, so an unset position reads as 0.0, 0.0 rather
	 * than null.
	 */
	private double latitude;
	private double longitude;
	/**
	 * A long that is 0 until set.
	 */
	private long locationTimestamp;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLocationSessionId() {
		return locationSessionId;
	}

	public void setLocationSessionId(String locationSessionId) {
		this.locationSessionId = locationSessionId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getLocationTimestamp() {
		return locationTimestamp;
	}

	public void setLocationTimestamp(long locationTimestamp) {
		this.locationTimestamp = locationTimestamp;
	}
}
