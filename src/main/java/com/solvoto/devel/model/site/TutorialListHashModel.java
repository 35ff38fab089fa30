/*
 * Pairs a hash string with a tutorial list model and carries both through a Parcel. The hash goes
 * first, then the nested list, which is written with writeParcelable and read with
 * TutorialListModel's class loader.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialListHashModel implements Parcelable
{


    /**
     * Protected, so subclasses and classes in this package can reach the fields without the
     * getters.
     */
    protected String             hash;
    protected TutorialListModel  data;

    // region **********  Parcelable implementation **********

    public TutorialListHashModel()
    {
    }

    public TutorialListHashModel( Parcel in )
    {
        this.hash = in.readString();
        this.data = in.readParcelable( TutorialListModel.class.getClassLoader() );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int i )
    {
        parcel.writeString( this.hash );
        // The caller's flags are passed on to the nested model's own writeToParcel.
        parcel.writeParcelable( this.data, i );
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public TutorialListHashModel createFromParcel( Parcel parcel )
        {
            return new TutorialListHashModel( parcel );
        }

        @Override
        public TutorialListHashModel[] newArray(int i)
        {
            return new TutorialListHashModel[i];
        }
    };

    // endregion


    // region **********  Getters and Setters  **********

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public TutorialListModel getData()
    {
        return data;
    }

    public void setData(TutorialListModel data)
    {
        this.data = data;
    }

    // endregion
}
