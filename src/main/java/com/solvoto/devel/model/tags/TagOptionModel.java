/*
 * Parcels one tagged value as four fields in a fixed order: value, date, latitude, longitude. All
 * four are written whatever the tag's type, so the parcel layout never depends on the type.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tagged value in a tag summary. Which field is set depends on the tag's type: date (millis)
 * for DATE, latitude and longitude for LOCATION, value otherwise.
 */
public class TagOptionModel implements Parcelable {
    private String value;
    /**
     * Left at 0 when the tag's type is not DATE, because it is a primitive.
     */
    private long date;
    private double latitude;
    private double longitude;

    public TagOptionModel() {
    }

    private TagOptionModel(Parcel in) {
        // writeString accepts null, so a DATE or LOCATION option with no value survives the round
        // trip as null.
        value = in.readString();
        date = in.readLong();
        // For a non-LOCATION tag these read back as 0.0, which is indistinguishable from a real
        // coordinate of 0.
        latitude = in.readDouble();
        longitude = in.readDouble();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeLong(date);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<TagOptionModel> CREATOR = new Creator<TagOptionModel>() {
        @Override
        public TagOptionModel createFromParcel(Parcel in) {
            return new TagOptionModel(in);
        }

        @Override
        public TagOptionModel[] newArray(int size) {
            return new TagOptionModel[size];
        }
    };
}
