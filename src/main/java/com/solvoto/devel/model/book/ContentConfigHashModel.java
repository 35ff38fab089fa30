package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the content config data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class ContentConfigHashModel implements Parcelable {
    private String hash;
    private ContentConfigModel data;

    public ContentConfigHashModel() {
    }

    protected ContentConfigHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(ContentConfigModel.class.getClassLoader());
    }

    public ContentConfigModel getData() {
        return data;
    }

    public void setData(ContentConfigModel data) {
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

    public static final Creator<ContentConfigHashModel> CREATOR = new Creator<ContentConfigHashModel>() {
        @Override
        public ContentConfigHashModel createFromParcel(Parcel in) {
            return new ContentConfigHashModel(in);
        }

        @Override
        public ContentConfigHashModel[] newArray(int size) {
            return new ContentConfigHashModel[size];
        }
    };
}
