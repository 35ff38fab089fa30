/*
 * Lists the input kinds a profile config entry can use, each with a numeric id and a lowercase
 * label, and moves a constant through an Android Parcel by its ordinal.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public enum UserProfileConfigInputTypeEnum implements Parcelable
{
    TEXT_FIELD(1, "text_field"),
    TEXT_AREA(2, "text_area"),
    INTEGER(3, "integer"),
    DATE(4, "date"),
    BOOLEAN(5, "boolean"),
    COMBO(6, "combo"),
    MULTI_COMBO(7, "multi_combo");

    public static final Creator<UserProfileConfigInputTypeEnum> CREATOR = new Creator<UserProfileConfigInputTypeEnum>()
    {
        @Override
        public UserProfileConfigInputTypeEnum createFromParcel(Parcel source)
        {
            // Reads back the ordinal, not the id: TEXT_FIELD is ordinal 0 but id 1, so reordering
            // or inserting constants changes what an already written parcel decodes to.
            return UserProfileConfigInputTypeEnum.values()[source.readInt()];
        }

        @Override
        public UserProfileConfigInputTypeEnum[] newArray(int size)
        {
            return new UserProfileConfigInputTypeEnum[size];
        }
    };

    protected int id;
    private String label;

    UserProfileConfigInputTypeEnum(int id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.ordinal());
    }
}
