/*
 * Three-valued enablement state with numeric ids, lookup by id, and Parcel support that stores the
 * ordinal.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum EnablementStateEnum implements Parcelable
{
    DISALLOWED(0), DISABLED(1), ENABLED(2);

    protected int id;

    EnablementStateEnum(Integer id)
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
     * Scans every constant for a matching id. Any id other than 0, 1 or 2 falls back to DISABLED
     * rather than null.
     */
    public static EnablementStateEnum findById(int id)
    {
        for (EnablementStateEnum state : values())
        {
            if (state.getId() == id) return state;
        }

        return DISABLED;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The ordinal, not the id, goes into the parcel, and createFromParcel indexes values()
        // with it. As declared the two match; for example, ENABLED is both ordinal 2 and id 2.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<EnablementStateEnum> CREATOR = new Creator<EnablementStateEnum>()
    {
        @Override
        public EnablementStateEnum createFromParcel(Parcel in)
        {
            return EnablementStateEnum.values()[in.readInt()];
        }

        @Override
        public EnablementStateEnum[] newArray(int size)
        {
            return new EnablementStateEnum[size];
        }
    };
}
