package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

// used to retrieve the type of server folder that we are getting for a particular user
public enum UserFolderTypeEnum implements Parcelable
{
    UNDEFINED(0),
    INVITES(1),
    PUBLIC_TOPICS(2),
    ARCHIVED(3);

    public static final Creator<UserFolderTypeEnum> CREATOR = new Creator<UserFolderTypeEnum>()
    {
        @Override
        public UserFolderTypeEnum createFromParcel(Parcel source)
        {
            // Reads an ordinal, not an id. The value must come from writeToParcel below; an int
            // outside 0..3 throws.
            return UserFolderTypeEnum.values()[source.readInt()];
        }

        @Override
        public UserFolderTypeEnum[] newArray(int size)
        {
            return new UserFolderTypeEnum[size];
        }
    };

    // the folder ID corresponding to that specified in the enum name
    protected int id;

    UserFolderTypeEnum(Integer id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }


    public void setId(int id)
    {
        this.id = id;
    }


    /**
     * Returns the first constant whose current id matches. Unknown ids give UNDEFINED, never null.
     */
    public static UserFolderTypeEnum findById(int id)
    {
        for (UserFolderTypeEnum ufte : values())
        {
            if (ufte.getId() == id) return ufte;
        }

        // default to returning undefined
        return UNDEFINED;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the ordinal, so reordering the constants changes what earlier parcels decode to.
        dest.writeInt(this.ordinal());
    }
}
