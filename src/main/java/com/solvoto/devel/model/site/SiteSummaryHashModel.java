/*
 * Pairs a hash string with a site summary model and moves both through a Parcel, hash first, then
 * the nested summary. The summary is written with writeParcelable, which records its class. It is
 * read back with SiteSummaryModel's class loader so the framework can find that class's CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public class SiteSummaryHashModel implements Parcelable
{


    /**
     * Stored and returned exactly as set; this class never computes the hash or compares it with
     * data.
     */
    private       String           hash;
    private       SiteSummaryModel data;

    public SiteSummaryHashModel()
    {
    }

    protected SiteSummaryHashModel(Parcel in)
    {
        hash = in.readString();
        data = in.readParcelable( SiteSummaryModel.class.getClassLoader() );
    }

    public SiteSummaryModel getData()
    {
        return data;
    }

    public void setData(SiteSummaryModel data)
    {
        this.data = data;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(hash);
        dest.writeParcelable( data, flags );
    }

    public static final Creator<SiteSummaryHashModel> CREATOR = new Creator<SiteSummaryHashModel>()
    {
        @Override
        public SiteSummaryHashModel createFromParcel(Parcel in)
        {
            return new SiteSummaryHashModel( in );
        }

        @Override
        public SiteSummaryHashModel[] newArray(int size)
        {
            return new SiteSummaryHashModel[size];
        }
    };
}
