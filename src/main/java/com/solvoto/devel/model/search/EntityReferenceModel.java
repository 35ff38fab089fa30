/*
 * Points at one entity by a type id and an entity id, and parcels the two as consecutive ints.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reference from a search result or alert to one entity: the entity's type id and its id.
 */
public class EntityReferenceModel implements Parcelable {
    private int entityTypeId;
    private int entityId;

    public EntityReferenceModel() {
    }

    protected EntityReferenceModel(Parcel in) {
        // Both values are ints. Reading them in the other order would silently swap type and id
        // instead of failing, so this order must match writeToParcel.
        entityTypeId = in.readInt();
        entityId = in.readInt();
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public int getEntityId() {
        return entityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type id first, then entity id, as the constructor reads.
        dest.writeInt(entityTypeId);
        dest.writeInt(entityId);
    }

    public static final Creator<EntityReferenceModel> CREATOR = new Creator<EntityReferenceModel>() {
        @Override
        public EntityReferenceModel createFromParcel(Parcel in) {
            return new EntityReferenceModel(in);
        }

        @Override
        public EntityReferenceModel[] newArray(int size) {
            return new EntityReferenceModel[size];
        }
    };
}
