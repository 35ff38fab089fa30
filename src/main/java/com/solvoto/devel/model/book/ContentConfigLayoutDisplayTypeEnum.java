package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a content layout displays its items. No caller names a display type, so it has no
 * constants; Gson reads any name it is sent as null.
 */
public enum ContentConfigLayoutDisplayTypeEnum implements Parcelable {

    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<ContentConfigLayoutDisplayTypeEnum> CREATOR = new Creator<ContentConfigLayoutDisplayTypeEnum>() {
        @Override
        public ContentConfigLayoutDisplayTypeEnum createFromParcel(Parcel in) {
            return ContentConfigLayoutDisplayTypeEnum.values()[in.readInt()];
        }

        @Override
        public ContentConfigLayoutDisplayTypeEnum[] newArray(int size) {
            return new ContentConfigLayoutDisplayTypeEnum[size];
        }
    };
}
