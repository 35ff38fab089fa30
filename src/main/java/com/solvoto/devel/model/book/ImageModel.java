/*
 * Carries an image URL as an Android Parcelable with a single string field, written by
 * writeToParcel and read back by the Parcel constructor.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image the server hosts, given by its URL.
 */
public class ImageModel implements Parcelable {

    private String url;

    public ImageModel() {
    }

    protected ImageModel(Parcel in) {
        // A null url written by writeString is read back as null, so getUrl can return null.
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
