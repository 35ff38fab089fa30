/*
 * Describes the tags attached to one entity, identified by an entity id and a type id, together
 * with whether tagging is allowed and a list of tag details. writeToParcel parcels it, and the
 * private constructor rebuilds it through CREATOR. The two must agree on order: two ints, a
 * boolean as an int, then the list.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EntityTagInfoDetailsModel implements Parcelable {
    private int entityId;
    private int entityTypeId;
    private boolean canTag;
    private List<EntityTagDetailsModel> tags;

    public EntityTagInfoDetailsModel() {
    }


    private EntityTagInfoDetailsModel(Parcel in) {
        entityId = in.readInt();
        entityTypeId = in.readInt();
        canTag = in.readInt() != 0;
        tags = new ArrayList<EntityTagDetailsModel>();
        // readList pairs with the writeList call below. Each element is stored with a type marker
        // and its class name, so the EntityTagDetailsModel class loader is needed to find its
        // CREATOR. The field is assigned first, so it is never null afterwards.
        in.readList(tags, EntityTagDetailsModel.class.getClassLoader());
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(int entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public boolean isCanTag() {
        return canTag;
    }

    public void setCanTag(boolean canTag) {
        this.canTag = canTag;
    }

    public List<EntityTagDetailsModel> getTags() {
        return tags;
    }

    public void setTags(List<EntityTagDetailsModel> tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entityId);
        dest.writeInt(entityTypeId);
        dest.writeInt(canTag ? 1 : 0);
        // writeList stores a type marker and class name for each element, so it costs more bytes
        // than a typed list, but the reader needs only a class loader, not a CREATOR.
        dest.writeList(tags);
    }

    public static final Creator<EntityTagInfoDetailsModel> CREATOR = new Creator<EntityTagInfoDetailsModel>() {
        @Override
        public EntityTagInfoDetailsModel createFromParcel(Parcel in) {
            return new EntityTagInfoDetailsModel(in);
        }

        @Override
        public EntityTagInfoDetailsModel[] newArray(int size) {
            return new EntityTagInfoDetailsModel[size];
        }
    };
}
