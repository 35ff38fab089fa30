/*
 * Summary counterpart of the entity tag info: the same entity id, type id and tag permission, with
 * a list of tag summaries. writeToParcel and the private constructor reached via CREATOR share one
 * field order. The list uses the typed Parcel form, so both writer and reader treat every element
 * as an EntityTagSummaryModel.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EntityTagInfoSummaryModel implements Parcelable {
    private int entityId;
    private int entityTypeId;
    private boolean canTag;
    private ArrayList<EntityTagSummaryModel> tags;

    public EntityTagInfoSummaryModel() {
    }


    private EntityTagInfoSummaryModel(Parcel in) {
        entityId = in.readInt();
        entityTypeId = in.readInt();
        canTag = in.readInt() != 0;
        tags = new ArrayList<EntityTagSummaryModel>();
        // readTypedList builds each element with EntityTagSummaryModel.CREATOR, because
        // writeTypedList stores no class name per element. The list is assigned first, so it is
        // non-null after unparceling.
        in.readTypedList(tags, EntityTagSummaryModel.CREATOR);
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

    public ArrayList<EntityTagSummaryModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<EntityTagSummaryModel> tags) {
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
        // This must stay the last write, matching the constructor, which reads the list only after
        // the three ints.
        dest.writeTypedList(tags);
    }

    public static final Creator<EntityTagInfoSummaryModel> CREATOR = new Creator<EntityTagInfoSummaryModel>() {
        @Override
        public EntityTagInfoSummaryModel createFromParcel(Parcel in) {
            return new EntityTagInfoSummaryModel(in);
        }

        @Override
        public EntityTagInfoSummaryModel[] newArray(int size) {
            return new EntityTagInfoSummaryModel[size];
        }
    };
}
