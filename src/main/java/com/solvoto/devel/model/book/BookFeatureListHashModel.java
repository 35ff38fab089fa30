package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the feature list data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class BookFeatureListHashModel implements Parcelable {
    private String hash;
    private BookFeatureListModel data;

    public BookFeatureListHashModel() {
    }

    protected BookFeatureListHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(BookFeatureListModel.class.getClassLoader());
    }

    public BookFeatureListModel getData() {
        return data;
    }

    public void setData(BookFeatureListModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<BookFeatureListHashModel> CREATOR = new Creator<BookFeatureListHashModel>() {
        @Override
        public BookFeatureListHashModel createFromParcel(Parcel in) {
            return new BookFeatureListHashModel(in);
        }

        @Override
        public BookFeatureListHashModel[] newArray(int size) {
            return new BookFeatureListHashModel[size];
        }
    };
}
