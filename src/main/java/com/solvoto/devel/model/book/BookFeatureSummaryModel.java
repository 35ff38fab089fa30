/*
 * Holds a reduced view of a feature (store description, its icon URL, title and type id) and
 * parcels those four values. The only constructor reads from a Parcel and is private, so instances
 * come only through CREATOR. writeToParcel writes the three strings and then the int, in the same
 * order that constructor reads them.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookFeatureSummaryModel implements Parcelable
{
    private String storeDescription;
    private String storeDescriptionIconUrl;
    private String title;
    private int typeId;

    /**
     * Order must match writeToParcel: three strings, then typeId. typeId comes last here, whereas
     * BookFeatureModel puts it first.
     */
    private BookFeatureSummaryModel(Parcel in)
    {
        storeDescription = in.readString();
        storeDescriptionIconUrl = in.readString();
        title = in.readString();
        typeId = in.readInt();
    }

    public String getStoreDescription()
    {
        return storeDescription;
    }

    public void setStoreDescription(String storeDescription)
    {
        this.storeDescription = storeDescription;
    }

    public String getStoreDescriptionIconUrl()
    {
        return storeDescriptionIconUrl;
    }

    public void setStoreDescriptionIconUrl(String storeDescriptionIconUrl)
    {
        this.storeDescriptionIconUrl = storeDescriptionIconUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(storeDescription);
        dest.writeString(storeDescriptionIconUrl);
        dest.writeString(title);
        dest.writeInt(typeId);
    }

    /**
     * Rebuilds instances and arrays for the framework; arrays start filled with nulls.
     */
    public static final Creator CREATOR= new Creator()
    {
        public BookFeatureSummaryModel createFromParcel(Parcel in)
        {
            return new BookFeatureSummaryModel(in);
        }

        public BookFeatureSummaryModel[] newArray(int size)
        {
            return new BookFeatureSummaryModel[size];
        }
    };
}
