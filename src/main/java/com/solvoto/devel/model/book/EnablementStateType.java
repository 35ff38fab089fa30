/*
 * Two-valued enablement kind, looked up either by its constant name or by numeric id, with Parcel
 * support that stores the ordinal.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum EnablementStateType implements Parcelable
{
    BINARY(1), TERTIARY(2);

    protected int id;

    EnablementStateType(Integer id)
    {
        this.id = id;
    }

    /**
     * Matches only the exact, case-sensitive names. Any other string, including null, gives null.
     */
    public static EnablementStateType findBySerializedName(String serializedName)
    {
        if ("BINARY".equals(serializedName))
        {
            return BINARY;
        } else if ("TERTIARY".equals(serializedName))
        {
            return TERTIARY;
        }
        return null;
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
     * Returns null when no constant has the id, so callers must handle that. Ids start at 1, so 0
     * finds nothing.
     */
    public static EnablementStateType findById(int id)
    {
        for (EnablementStateType state : values())
        {
            if (state.getId() == id) return state;
        }

        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parcel carries the ordinal rather than the id, so BINARY is written as 0 although
        // its id is 1. createFromParcel reads it back by ordinal, not through findById.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<EnablementStateType> CREATOR = new Creator<EnablementStateType>()
    {
        @Override
        public EnablementStateType createFromParcel(Parcel in)
        {
            return EnablementStateType.values()[in.readInt()];
        }

        @Override
        public EnablementStateType[] newArray(int size)
        {
            return new EnablementStateType[size];
        }
    };
}
