/*
 * Names the publication state of a tutorial, unpublished or published, with INVALID as the
 * fallback, and gives each constant an int id and a label. findById maps ids to constants, and the
 * Parcelable support stores the ordinal.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public enum TutorialStateEnum implements Parcelable
{

    INVALID(0, "INVALID"),
    UNPUBLISHED(1, "UNPUBLISHED"),
    PUBLISHED(2, "PUBLISHED");

    private int    id;
    private String label;

    // region **********  Parcelable implementation **********

    private TutorialStateEnum(int id, String label)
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

    public static TutorialStateEnum findById(int id)
    {
        // Returns INVALID rather than null for any id outside 0 to 2, so callers always receive a
        // constant.
        for (TutorialStateEnum tse : TutorialStateEnum.values())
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
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<TutorialStateEnum> CREATOR = new Creator<TutorialStateEnum>()
    {
        @Override
        public TutorialStateEnum createFromParcel( Parcel parcel )
        {
            // Reads back an ordinal: PUBLISHED was written as 2 and is found at values()[2].
            return TutorialStateEnum.values()[parcel.readInt()];
        }

        @Override
        public TutorialStateEnum[] newArray(int i)
        {
            return new TutorialStateEnum[i];
        }
    };

    // endregion

}
