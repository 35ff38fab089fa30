package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a book's contents are laid out: GRID shows tiles in columns, LIST and TREE show one
 * vertical list (see BookContentsActivity).
 */
public enum ContentConfigLayoutTypeEnum implements Parcelable {

    GRID,
    LIST,
    TREE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<ContentConfigLayoutTypeEnum> CREATOR = new Creator<ContentConfigLayoutTypeEnum>() {
        @Override
        public ContentConfigLayoutTypeEnum createFromParcel(Parcel in) {
            return ContentConfigLayoutTypeEnum.values()[in.readInt()];
        }

        @Override
        public ContentConfigLayoutTypeEnum[] newArray(int size) {
            return new ContentConfigLayoutTypeEnum[size];
        }
    };
}
