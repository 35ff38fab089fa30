/*
 * Pairs a content summary with its configuration so both can pass through an Android Parcel.
 * writeToParcel writes config then content, and the Parcel constructor reads them in the same
 * order. The parcel stores no field names, so reordering only one side would hand each field the
 * other's data. The default constructor leaves both fields null for the setters to fill.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentSummaryResponseModel implements Parcelable
{
    private ContentSummaryHashModel content;
    private ContentConfigHashModel config;

    public ContentSummaryResponseModel()
    {
    }

    /**
     * Reads the two values by position, in the order writeToParcel wrote them.
     */
    public ContentSummaryResponseModel(Parcel parcel)
    {
        config = parcel.readParcelable(ContentHashModel.class.getClassLoader());
        content = parcel.readParcelable(ContentConfigHashModel.class.getClassLoader());
    }

    public ContentSummaryHashModel getContent()
    {
        return content;
    }

    public void setContent(ContentSummaryHashModel content)
    {
        this.content = content;
    }

    public ContentConfigHashModel getConfig()
    {
        return config;
    }

    public void setConfig(ContentConfigHashModel config)
    {
        this.config = config;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(config, flags);
        parcel.writeParcelable(content, flags);
    }

    public static final Parcelable.Creator<ContentSummaryResponseModel> CREATOR = new Parcelable.Creator<ContentSummaryResponseModel>()
    {
        @Override
        public ContentSummaryResponseModel createFromParcel(Parcel parcel)
        {
            return new ContentSummaryResponseModel(parcel);
        }

        @Override
        public ContentSummaryResponseModel[] newArray(int i)
        {
            return new ContentSummaryResponseModel[i];
        }
    };
}
