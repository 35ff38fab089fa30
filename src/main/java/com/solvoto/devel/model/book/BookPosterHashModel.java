package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the poster data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class BookPosterHashModel implements Parcelable {
    private String hash;
    private BookPosterModel data;

    public BookPosterHashModel() {
    }

    protected BookPosterHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(BookPosterModel.class.getClassLoader());
    }

    public BookPosterModel getData() {
        return data;
    }

    public void setData(BookPosterModel data) {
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

    public static final Creator<BookPosterHashModel> CREATOR = new Creator<BookPosterHashModel>() {
        @Override
        public BookPosterHashModel createFromParcel(Parcel in) {
            return new BookPosterHashModel(in);
        }

        @Override
        public BookPosterHashModel[] newArray(int size) {
            return new BookPosterHashModel[size];
        }
    };
}
