/*
 * Pairs a hash string with a book user state payload and carries both in a Parcel, the string
 * first and then the nested model. The protected constructor behind CREATOR reads them in that
 * order.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class BookUserStateResponseHashModel implements Parcelable {
    private String hash;
    private BookUserStateModel data;

    public BookUserStateResponseHashModel() {
    }

    /**
     * Protected, so a subclass can chain to it from its own Parcel constructor.
     */
    protected BookUserStateResponseHashModel(Parcel in) {
        hash = in.readString();
        // readParcelable resolves the class name that writeParcelable stored, using the
        // BookUserStateModel class loader. It returns null when a null payload was written.
        data = in.readParcelable(BookUserStateModel.class.getClassLoader());
    }

    public BookUserStateModel getData() {
        return data;
    }

    public void setData(BookUserStateModel data) {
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

    public static final Creator<BookUserStateResponseHashModel> CREATOR = new Creator<BookUserStateResponseHashModel>() {
        @Override
        public BookUserStateResponseHashModel createFromParcel(Parcel in) {
            return new BookUserStateResponseHashModel(in);
        }

        @Override
        public BookUserStateResponseHashModel[] newArray(int size) {
            return new BookUserStateResponseHashModel[size];
        }
    };
}
