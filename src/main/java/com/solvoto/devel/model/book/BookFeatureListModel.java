/*
 * Wraps a list of BookFeatureModel entries so they can be passed as one Parcelable. The list is
 * written with writeTypedList and read back through BookFeatureModel.CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookFeatureListModel implements Parcelable
{
    private ArrayList<BookFeatureModel> features = new ArrayList<>();

    /**
     * The only constructor is private, so instances come only from CREATOR. readTypedList fills
     * the field's initial empty ArrayList in parcel order.
     */
    private BookFeatureListModel(Parcel in)
    {
        in.readTypedList(features, BookFeatureModel.CREATOR);
    }

    public ArrayList<BookFeatureModel> getFeatures()
    {
        return features;
    }

    public void setFeatures(ArrayList<BookFeatureModel> features)
    {
        this.features = features;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(features);
    }

    public static final Creator<BookFeatureListModel> CREATOR = new Creator<BookFeatureListModel>()
    {
        public BookFeatureListModel createFromParcel(Parcel in)
        {
            return new BookFeatureListModel(in);
        }

        public BookFeatureListModel[] newArray(int size)
        {
            return new BookFeatureListModel[size];
        }
    };
}
