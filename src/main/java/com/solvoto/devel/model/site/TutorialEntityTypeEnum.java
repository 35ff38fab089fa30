/*
 * Lists the entity kinds a tutorial can belong to, each with an int id and a text label, and lets
 * a value travel through a Parcel. findById maps a numeric id back to a constant and falls back to
 * INVALID. Parcelling uses the constant's ordinal rather than its id.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public enum TutorialEntityTypeEnum implements Parcelable
{


    INVALID(0, "INVALID"),
    SITE(1, "SITE"),
    SITE_SEARCH(2, "SITE_SEARCH"),
    SITE_STORE(3, "SITE_STORE"),
    BOOK(4, "BOOK"),
    BOOK_SEARCH(5, "BOOK_SEARCH"),
    BOOK_FEATURE(6, "BOOK_FEATURE"),
    USER_SEGMENTS_WIZARD(7, "USER_SEGMENTS_WIZARD");

    private int    id;
    private String label;

    // region **********  Parcelable implementation **********

    private TutorialEntityTypeEnum(int id, String label)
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

    public static TutorialEntityTypeEnum findById(int id)
    {
        // Linear scan over the eight constants. An id with no match, such as 8 or -1, returns
        // INVALID instead of null.
        for (TutorialEntityTypeEnum tete : TutorialEntityTypeEnum.values())
        {
            if ( tete.getId() == id )
            {
                return tete;
            }
        }

        return INVALID;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int i )
    {
        // The ordinal is written, not the id. In the current declaration order each ordinal equals
        // its id, for example BOOK is 4 both ways. Inserting or reordering constants would break
        // that equality.
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<TutorialEntityTypeEnum> CREATOR = new Creator<TutorialEntityTypeEnum>()
    {
        @Override
        public TutorialEntityTypeEnum createFromParcel( Parcel parcel )
        {
            // Indexes values() directly with the stored int, so it accepts only ordinals written
            // by writeToParcel.
            return TutorialEntityTypeEnum.values()[parcel.readInt()];
        }

        @Override
        public TutorialEntityTypeEnum[] newArray(int i)
        {
            return new TutorialEntityTypeEnum[i];
        }
    };

    // endregion


}
