/*
 * Lists the tag kinds, each with a numeric id, and maps ids back to constants. In a Parcel a
 * constant travels as its ordinal, not its id.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

public enum TagTypeEnum implements Parcelable {
    MULTI_SELECT(1), SINGLE_SELECT(2), SIMPLE_TEXT(3), LOCATION(4), DATE(5);

    protected int id;

    TagTypeEnum(Integer id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static TagTypeEnum findById(int id) {
        for (TagTypeEnum tte : TagTypeEnum.values()) {
            if (tte.getId() == id) {
                return tte;
            }
        }

        // Any id that matches no constant, such as 0 or 6, falls back to MULTI_SELECT instead of
        // returning null.
        return MULTI_SELECT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, so reordering the constants changes what an existing parcel
        // decodes to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<TagTypeEnum> CREATOR = new Creator<TagTypeEnum>() {
        @Override
        public TagTypeEnum createFromParcel(final Parcel source) {
            // Indexes values() by ordinal. A value outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            return TagTypeEnum.values()[source.readInt()];
        }

        @Override
        public TagTypeEnum[] newArray(int size) {
            return new TagTypeEnum[size];
        }
    };
}
