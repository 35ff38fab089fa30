package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a tag with the viewer's state: whether it is tagged, by whom, and whether the
 * viewer may untag it. As in TagOptionModel, the tag's type decides which of value, date (millis)
 * or latitude and longitude is set. id is what a tag request sends in tagOptionIds.
 */
public class EntityTagOptionDetailsModel implements Parcelable {
    private int id;
    private String value;
    private long date;
    private double latitude;
    private double longitude;
    private boolean tagged;
    private boolean canUntag;
    private String taggedByUserDisplayName;

    public EntityTagOptionDetailsModel() {
    }

    private EntityTagOptionDetailsModel(Parcel in) {
        id = in.readInt();
        value = in.readString();
        date = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        tagged = in.readInt() != 0;
        canUntag = in.readInt() != 0;
        taggedByUserDisplayName = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public long getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isTagged() {
        return tagged;
    }

    public boolean isCanUntag() {
        return canUntag;
    }

    public String getTaggedByUserDisplayName() {
        return taggedByUserDisplayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeLong(date);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(tagged ? 1 : 0);
        dest.writeInt(canUntag ? 1 : 0);
        dest.writeString(taggedByUserDisplayName);
    }

    public static final Creator<EntityTagOptionDetailsModel> CREATOR = new Creator<EntityTagOptionDetailsModel>() {
        @Override
        public EntityTagOptionDetailsModel createFromParcel(Parcel in) {
            return new EntityTagOptionDetailsModel(in);
        }

        @Override
        public EntityTagOptionDetailsModel[] newArray(int size) {
            return new EntityTagOptionDetailsModel[size];
        }
    };
}
