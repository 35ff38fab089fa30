/*
 * Pairs the library shelves with a hash string for one Parcel. The setters fill the pair after the
 * no-argument constructor. The constructor behind CREATOR restores the string first and then the
 * nested shelves object, mirroring writeToParcel.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs the library shelves with the hash string that comes with them.
 */
public class LibraryShelvesHashModel implements Parcelable {
    private String hash;
    private LibraryShelvesModel data;

    public LibraryShelvesHashModel() {
    }

    protected LibraryShelvesHashModel(Parcel in) {
        hash = in.readString();
        // LibraryShelvesModel's class loader lets the Parcel find the nested CREATOR. Null shelves
        // survive the round trip as null.
        data = in.readParcelable(LibraryShelvesModel.class.getClassLoader());
    }

    public LibraryShelvesModel getData() {
        return data;
    }

    public void setData(LibraryShelvesModel data) {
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
        // Hash first, then data, the order the Parcel constructor reads.
        dest.writeString(hash);
        // Nested shelves are written with the caller's flags unchanged.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<LibraryShelvesHashModel> CREATOR = new Creator<LibraryShelvesHashModel>() {
        @Override
        public LibraryShelvesHashModel createFromParcel(Parcel in) {
            return new LibraryShelvesHashModel(in);
        }

        @Override
        public LibraryShelvesHashModel[] newArray(int size) {
            return new LibraryShelvesHashModel[size];
        }
    };
}
