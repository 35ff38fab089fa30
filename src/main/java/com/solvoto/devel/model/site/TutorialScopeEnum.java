/*
 * Names the scope of a tutorial, site or book, with INVALID as the fallback, and pairs each
 * constant with an int id and a label. findById turns a numeric id into a constant. The Parcelable
 * support writes and reads the ordinal.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public enum TutorialScopeEnum implements Parcelable
{

    INVALID(0, "INVALID"),
    SITE(1, "SITE"),
    BOOK(2, "BOOK");

    private int    id;
    private String label;

    // region **********  Parcelable implementation **********

    private TutorialScopeEnum(int id, String label)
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

    public static TutorialScopeEnum findById(int id)
    {
        // An unknown id, for example 5, falls through the loop and yields INVALID.
        for (TutorialScopeEnum tse : TutorialScopeEnum.values())
        {
            if ( tse.getId() == id )
            {
                return tse;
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
        // Ordinals 0, 1 and 2 coincide with the ids, so both encodings agree for the current order
        // of the constants.
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<TutorialScopeEnum> CREATOR = new Creator<TutorialScopeEnum>()
    {
        @Override
        public TutorialScopeEnum createFromParcel( Parcel parcel )
        {
            return TutorialScopeEnum.values()[parcel.readInt()];
        }

        @Override
        public TutorialScopeEnum[] newArray(int i)
        {
            return new TutorialScopeEnum[i];
        }
    };

    // endregion

}
