package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the content data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class ContentHashModel implements Parcelable {
    private String hash;
    private ContentModel data;

    public ContentHashModel() {
    }

    protected ContentHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(ContentModel.class.getClassLoader());
    }

    public ContentModel getData() {
        return data;
    }

    public void setData(ContentModel data) {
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

    public static final Creator<ContentHashModel> CREATOR = new Creator<ContentHashModel>() {
        @Override
        public ContentHashModel createFromParcel(Parcel in) {
            return new ContentHashModel(in);
        }

        @Override
        public ContentHashModel[] newArray(int size) {
            return new ContentHashModel[size];
        }
    };
}
