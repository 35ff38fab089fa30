/*
 * Describes one site feature with three int codes (type, enablement state and enablement type) and
 * a title, and carries them through a Parcel. The three ints are written in declaration order,
 * followed by the title. The private parcel constructor reads them back the same way, and from
 * outside the class it can only be reached through CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public class SiteFeatureModel implements Parcelable
{


    /**
     * Plain int codes stored exactly as given; no lookup or range check happens in this class.
     */
    private int    typeId;
    private int    enablementStateId;
    private int    enablementTypeId;
    private String title;

    // region **********  Parcelable implementation **********

    public SiteFeatureModel()
    {

    }

    private SiteFeatureModel( Parcel in )
    {
        this.typeId = in.readInt();
        this.enablementStateId = in.readInt();
        this.enablementTypeId = in.readInt();
        this.title = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int i )
    {
        parcel.writeInt(this.typeId);
        parcel.writeInt(this.enablementStateId);
        parcel.writeInt(this.enablementTypeId);
        parcel.writeString(this.title);
    }

    /**
     * Typed Creator, so SiteFeatureListModel can pass it to readTypedList without casts.
     */
    public static final Creator<SiteFeatureModel> CREATOR = new Creator<SiteFeatureModel>()
    {
        @Override
        public SiteFeatureModel createFromParcel( Parcel parcel )
        {
            return new SiteFeatureModel( parcel );
        }

        @Override
        public SiteFeatureModel[] newArray(int i)
        {
            return new SiteFeatureModel[i];
        }
    };

    // endregion


    // region **********  Getters and Setters  **********

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public int getEnablementStateId()
    {
        return enablementStateId;
    }

    public void setEnablementStateId(int enablementStateId)
    {
        this.enablementStateId = enablementStateId;
    }

    public int getEnablementTypeId()
    {
        return enablementTypeId;
    }

    public void setEnablementTypeId(int enablementTypeId)
    {
        this.enablementTypeId = enablementTypeId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    // endregion
}
