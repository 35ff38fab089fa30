package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the book config data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class BookConfigHashModel implements Parcelable {
    private String hash;
    private BookConfigModel data;

    public BookConfigHashModel() {
    }

    protected BookConfigHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(BookConfigModel.class.getClassLoader());
    }

    public BookConfigModel getData() {
        return data;
    }

    public void setData(BookConfigModel data) {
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

    public static final Creator<BookConfigHashModel> CREATOR = new Creator<BookConfigHashModel>() {
        @Override
        public BookConfigHashModel createFromParcel(Parcel in) {
            return new BookConfigHashModel(in);
        }

        @Override
        public BookConfigHashModel[] newArray(int size) {
            return new BookConfigHashModel[size];
        }
    };
}
