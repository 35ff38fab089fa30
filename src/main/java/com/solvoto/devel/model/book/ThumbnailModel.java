/*
 * Carries a thumbnail's URL and pixel size as an Android Parcelable. The url is the only field
 * with a setter, so callers can point a thumbnail at another address while width and height stay
 * as received.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Thumbnail of an attachment: its URL and its size in pixels. The parcel order is url, width,
 * height.
 */
public class ThumbnailModel implements Parcelable {

    private String url;
    private int width;
    private int height;

    public ThumbnailModel() {
    }

    protected ThumbnailModel(Parcel in) {
        url = in.readString();
        // Width and height are both ints, so reading them in the wrong order would raise no error
        // but would swap the dimensions, turning 640 by 360 into 360 by 640.
        width = in.readInt();
        height = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ThumbnailModel> CREATOR = new Creator<ThumbnailModel>() {
        @Override
        public ThumbnailModel createFromParcel(Parcel in) {
            return new ThumbnailModel(in);
        }

        @Override
        public ThumbnailModel[] newArray(int size) {
            return new ThumbnailModel[size];
        }
    };
}
