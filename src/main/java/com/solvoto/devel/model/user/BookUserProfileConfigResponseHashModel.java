/*
 * Pairs a hash string with a profile configuration payload and parcels both, string first. The
 * protected constructor used by CREATOR must read them in the same order.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class BookUserProfileConfigResponseHashModel implements Parcelable {
    private String hash;
    private BookUserProfileConfigModel data;

    public BookUserProfileConfigResponseHashModel() {
    }

    /**
     * Protected rather than private, so a subclass can call it from its own Parcel constructor
     * before reading any fields it adds.
     */
    protected BookUserProfileConfigResponseHashModel(Parcel in) {
        hash = in.readString();
        // writeParcelable stores the nested model's class name, and this class loader lets
        // readParcelable find that class and its CREATOR. A null payload written on the other side
        // reads back as null.
        data = in.readParcelable(BookUserProfileConfigModel.class.getClassLoader());
    }

    public BookUserProfileConfigModel getData() {
        return data;
    }

    public void setData(BookUserProfileConfigModel data) {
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

    public static final Creator<BookUserProfileConfigResponseHashModel> CREATOR = new Creator<BookUserProfileConfigResponseHashModel>() {
        @Override
        public BookUserProfileConfigResponseHashModel createFromParcel(Parcel in) {
            return new BookUserProfileConfigResponseHashModel(in);
        }

        @Override
        public BookUserProfileConfigResponseHashModel[] newArray(int size) {
            return new BookUserProfileConfigResponseHashModel[size];
        }
    };
}
