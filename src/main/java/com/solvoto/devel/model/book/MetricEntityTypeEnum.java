/*
 * Kinds of entity a metric event can refer to, each with a numeric id and a label equal to its
 * name. findById maps ids back to constants. The Parcel methods store the ordinal, which for these
 * constants equals the declared id.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum MetricEntityTypeEnum implements Parcelable {


    USER(0, "USER"),
    MEDIA(1, "MEDIA"),
    BOOK_PAGE(2, "BOOK_PAGE"),
    ASSESSMENT_QUESTION(3, "ASSESSMENT_QUESTION"),
    HELPDESK_QUESTION(4, "HELPDESK_QUESTION"),
    INVENTORY_FOLDER(5, "INVENTORY_FOLDER"),
    COMMUNITY_TOPIC(6, "COMMUNITY_TOPIC"),
    SURVEY(7, "SURVEY"),
    SURVEY_QUESTION(8, "SURVEY_QUESTION"),
    TUTORIAL(9, "TUTORIAL"),
    STORAGE_ITEM(10, "STORAGE_ITEM");

    private int id;

    private String label;

    MetricEntityTypeEnum(int id, String label)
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
     * Linear scan over the eleven constants. An id outside 0 to 10 falls back to BOOK_PAGE, so
     * findById(42) gives BOOK_PAGE and an unknown id never yields null.
     */
    public static MetricEntityTypeEnum findById(int id)
    {
        for (MetricEntityTypeEnum state : values())
        {
            if (state.getId() == id) return state;
        }

        return BOOK_PAGE;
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

    public static final Creator<MetricEntityTypeEnum> CREATOR = new Creator<MetricEntityTypeEnum>()
    {
        @Override
        public MetricEntityTypeEnum createFromParcel(Parcel in)
        {
            // Indexes values() directly with the stored ordinal. An int outside 0 to 10 therefore
            // throws ArrayIndexOutOfBoundsException instead of taking the findById fallback.
            return MetricEntityTypeEnum.values()[in.readInt()];
        }

        @Override
        public MetricEntityTypeEnum[] newArray(int size)
        {
            return new MetricEntityTypeEnum[size];
        }
    };
}
