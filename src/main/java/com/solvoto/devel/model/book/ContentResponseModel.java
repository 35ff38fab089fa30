/*
 * Holds a content payload and its configuration, and carries both across Android Parcel
 * boundaries. writeToParcel writes config first and content second. The Parcel constructor reads
 * them back in that same order, so the two methods must change together. CREATOR lets Android
 * rebuild instances through that constructor.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentResponseModel implements Parcelable
{
    private ContentHashModel content;
    private ContentConfigHashModel config;

    public ContentResponseModel()
    {
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. A Parcel holds values by
     * position only, so config is read before content to mirror the write order.
     */
    public ContentResponseModel(Parcel parcel)
    {
        config = parcel.readParcelable(ContentHashModel.class.getClassLoader());
        content = parcel.readParcelable(ContentConfigHashModel.class.getClassLoader());
    }

    public ContentHashModel getContent()
    {
        return content;
    }

    public void setContent(ContentHashModel content)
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

    public static final Creator<ContentResponseModel> CREATOR = new Creator<ContentResponseModel>()
    {
        @Override
        public ContentResponseModel createFromParcel(Parcel parcel)
        {
            return new ContentResponseModel(parcel);
        }

        @Override
        public ContentResponseModel[] newArray(int i)
        {
            return new ContentResponseModel[i];
        }
    };
}
