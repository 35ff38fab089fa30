/*
 * Wraps a list of site feature models so the whole list can travel as one Parcelable. The list is
 * written with writeTypedList and rebuilt element by element through SiteFeatureModel.CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SiteFeatureListModel implements Parcelable
{


    protected List<SiteFeatureModel> features;

    // region **********  Parcelable implementation **********

    public SiteFeatureListModel()
    {

    }

    /**
     * Always allocates a fresh list before filling it. An instance rebuilt from a parcel therefore
     * has a non-null list, even though the no-argument constructor leaves features null.
     */
    public SiteFeatureListModel( Parcel in )
    {
        this.features = new ArrayList<>();
        in.readTypedList(features, SiteFeatureModel.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeTypedList(features);
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public SiteFeatureListModel createFromParcel(Parcel parcel)
        {
            return new SiteFeatureListModel( parcel );
        }

        @Override
        public SiteFeatureListModel[] newArray(int i)
        {
            return new SiteFeatureListModel[i];
        }
    };

    // endregion


    // region **********  Getters and Setters  **********

    public List<SiteFeatureModel> getFeatures()
    {
        return features;
    }

    public void setFeatures(List<SiteFeatureModel> features)
    {
        this.features = features;
    }

    // endregion
}
