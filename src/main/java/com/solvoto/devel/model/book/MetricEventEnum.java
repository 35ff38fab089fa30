/*
 * Kinds of metric event, each with an id and a label equal to its name. RecordEventModel keeps one
 * of these and parcels it through the ordinal-based methods below.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum MetricEventEnum implements Parcelable {

    VIEW(0, "VIEW"),
    VIDEO_VIEW(1, "VIDEO_VIEW"),
    DOWNLOAD(2, "DOWNLOAD"),
    LIST_VIEW(3, "LIST_VIEW"),
    REPORT_VIEW(4, "REPORT_VIEW"),
    INSERT_FROM_STORAGE(5, "INSERT_FROM_STORAGE");

    private int id;

    private String label;

    MetricEventEnum(int id, String label)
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
     * Returns the constant whose id matches, or VIEW for any unknown id; for example, findById(-1)
     * gives VIEW.
     */
    public static MetricEventEnum findById(int id)
    {
        for (MetricEventEnum state : values())
        {
            if (state.getId() == id) return state;
        }

        return VIEW;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the ordinal, which equals the declared id for each constant, so a parcel value of
        // 3 reads back as LIST_VIEW.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<MetricEventEnum> CREATOR = new Creator<MetricEventEnum>()
    {
        @Override
        public MetricEventEnum createFromParcel(Parcel in)
        {
            return MetricEventEnum.values()[in.readInt()];
        }

        @Override
        public MetricEventEnum[] newArray(int size)
        {
            return new MetricEventEnum[size];
        }
    };
}
