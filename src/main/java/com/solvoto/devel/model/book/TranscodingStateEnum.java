/*
 * States a transcoding job can be in, each with an id and a label equal to its name, with lookup
 * by id and Parcel support.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum TranscodingStateEnum implements Parcelable
{
    PENDING(0, "PENDING"),
    PARTIAL(1, "PARTIAL"),
    COMPLETE(2, "COMPLETE"),
    ERROR(3, "ERROR");

    private int id;
    private String label;

    TranscodingStateEnum(int id, String label)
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

    /**
     * Any id outside 0 to 3 falls back to PENDING, so findById(7) gives PENDING and lookup never
     * returns null.
     */
    public static TranscodingStateEnum findById(int id)
    {
        for (TranscodingStateEnum state : values())
        {
            if (state.getId() == id) return state;
        }

        return PENDING;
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

    public static final Creator<TranscodingStateEnum> CREATOR = new Creator<TranscodingStateEnum>()
    {
        @Override
        public TranscodingStateEnum createFromParcel(Parcel in)
        {
            // Reads the ordinal written by writeToParcel and indexes values() with it. These
            // ordinals match the declared ids, so 3 gives ERROR.
            return TranscodingStateEnum.values()[in.readInt()];
        }

        @Override
        public TranscodingStateEnum[] newArray(int size)
        {
            return new TranscodingStateEnum[size];
        }
    };
}
