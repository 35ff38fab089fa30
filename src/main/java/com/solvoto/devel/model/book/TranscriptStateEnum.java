/*
 * Processing states of a transcript with ids, labels and lookup by id, plus Parcel support that
 * writes the ordinal.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum TranscriptStateEnum implements Parcelable
{
    PROCESSING(0, "PROCESSING"),
    ERROR(1, "ERROR"),
    UNPUBLISHED(2, "UNPUBLISHED"),
    TRANSLATING(3, "TRANSLATING"),
    PUBLISHED(4, "PUBLISHED ");

    private int id;
    private String label;

    TranscriptStateEnum(int id, String label)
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
     * Unknown ids, meaning anything outside 0 to 4, fall back to PROCESSING rather than null; for
     * example, findById(9) gives PROCESSING.
     */
    public static TranscriptStateEnum findById(int id)
    {
        for (TranscriptStateEnum state : values())
        {
            if (state.getId() == id) return state;
        }

        return PROCESSING;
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

    public static final Creator<TranscriptStateEnum> CREATOR = new Creator<TranscriptStateEnum>()
    {
        @Override
        public TranscriptStateEnum createFromParcel(Parcel in)
        {
            // Indexes values() with the ordinal from the parcel. Because ordinals equal the
            // declared ids, 4 reads back as PUBLISHED, while an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return TranscriptStateEnum.values()[in.readInt()];
        }

        @Override
        public TranscriptStateEnum[] newArray(int size)
        {
            return new TranscriptStateEnum[size];
        }
    };
}
