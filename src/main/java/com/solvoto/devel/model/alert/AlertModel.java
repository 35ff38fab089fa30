package com.solvoto.devel.model.alert;

import com.solvoto.devel.model.search.EntityReferenceModel;

import java.util.List;

/**
 * One alert of a site user. typeId is an AlertModelTypeEnum id; the entity references name the
 * book, community, topic, user or announcement the alert points to (see AlertEntityTypeEnum).
 * AlertsActivity shows the message and date (ms) and marks it read.
 */
public class AlertModel {

    private int id;
    private int typeId;
    private String message;
    private long dateCreated;
    private boolean read;
    private List<EntityReferenceModel> entityReferences;

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getMessage() {
        return message;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<EntityReferenceModel> getEntityReferences() {
        return entityReferences;
    }
}
