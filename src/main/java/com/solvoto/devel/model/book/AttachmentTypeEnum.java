package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of an attachment. Callers pass name() between screens (MediaViewerActivity compares it
 * ignoring case), so the constant names are part of that contract.
 */
public enum AttachmentTypeEnum implements Parcelable {

    IMAGE,
    VIDEO,
    FILE,
    LINK,
    TEXT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal goes into the parcel, so the constant order is part of the encoding.
        dest.writeInt(ordinal());
    }

    public static final Creator<AttachmentTypeEnum> CREATOR = new Creator<AttachmentTypeEnum>() {
        @Override
        public AttachmentTypeEnum createFromParcel(Parcel in) {
            return AttachmentTypeEnum.values()[in.readInt()];
        }

        @Override
        public AttachmentTypeEnum[] newArray(int size) {
            return new AttachmentTypeEnum[size];
        }
    };
}
