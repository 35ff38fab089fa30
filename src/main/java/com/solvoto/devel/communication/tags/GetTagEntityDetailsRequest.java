package com.solvoto.devel.communication.tags;

/**
 * Read of the tags of one entity, with the options and the viewer's state.
 */
public class GetTagEntityDetailsRequest {
	private String sessionId;
	private int entityTypeId;
	private int entityId;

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
}
