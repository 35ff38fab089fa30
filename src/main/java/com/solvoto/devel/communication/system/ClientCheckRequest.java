/*
 * Mutable holder that describes the calling client for a check: session, v, the platform enum, the
 * OS and client versions and a device id. Each field is only stored and returned.
 */
package com.solvoto.devel.communication.system;

import com.solvoto.devel.model.session.PlatformType;

public class ClientCheckRequest {
	private String sessionId;
	private String v;
	/**
	 * The same enum type that SendFeedbackEmailRequest uses; it is null until set.
	 */
	private PlatformType platform;
	private String osVersion;
	private String clientVersion;
	/**
	 * Null until set, like every String field in this class.
	 */
	private String deviceUid;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public PlatformType getPlatform() {
		return platform;
	}

	public void setPlatform(PlatformType platform) {
		this.platform = platform;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}
}
