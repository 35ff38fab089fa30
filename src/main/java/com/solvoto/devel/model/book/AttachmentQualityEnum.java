/*
 * Names the quality levels of a video variation and parcels a level as its ordinal.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Quality of a video variation. MICRO is the smallest; AppHelper skips it when another variation
 * exists.
 */
public enum AttachmentQualityEnum implements Parcelable {

    MICRO,
    SD,
    HD;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the encoding, so SD is written as 1; inserting or reordering constants
        // changes what a parcelled value decodes to.
        dest.writeInt(ordinal());
    }

    public static final Creator<AttachmentQualityEnum> CREATOR = new Creator<AttachmentQualityEnum>() {
        @Override
        public AttachmentQualityEnum createFromParcel(Parcel in) {
            // An int outside 0 to 2 makes the values() lookup throw
            // ArrayIndexOutOfBoundsException.
            return AttachmentQualityEnum.values()[in.readInt()];
        }

        @Override
        public AttachmentQualityEnum[] newArray(int size) {
            return new AttachmentQualityEnum[size];
        }
    };
}
