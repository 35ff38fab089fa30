/*
 * Wraps the shelf summary list with its hash string so the pair can be parceled. The setters fill
 * it after the no-argument constructor. The Parcel constructor reads the string and then the
 * nested list object, the order writeToParcel writes them.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs the list of shelf summaries with the hash string that comes with it.
 */
public class LibraryShelfListSummaryHashModel implements Parcelable {
    private String hash;
    private LibraryShelfSummaryListModel data;

    public LibraryShelfListSummaryHashModel() {
    }

    protected LibraryShelfListSummaryHashModel(Parcel in) {
        hash = in.readString();
        // LibraryShelfSummaryListModel's class loader resolves the nested CREATOR. A null list
        // object is written as null and read back as null.
        data = in.readParcelable(LibraryShelfSummaryListModel.class.getClassLoader());
    }

    public LibraryShelfSummaryListModel getData() {
        return data;
    }

    public void setData(LibraryShelfSummaryListModel data) {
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
        // The same flags are passed down so the nested list is written under this object's write
        // flags.
        dest.writeParcelable(data, flags);
    }

    /**
     * createFromParcel only calls the Parcel constructor, so any change to the field layout
     * belongs there and in writeToParcel.
     */
    public static final Creator<LibraryShelfListSummaryHashModel> CREATOR = new Creator<LibraryShelfListSummaryHashModel>() {
        @Override
        public LibraryShelfListSummaryHashModel createFromParcel(Parcel in) {
            return new LibraryShelfListSummaryHashModel(in);
        }

        @Override
        public LibraryShelfListSummaryHashModel[] newArray(int size) {
            return new LibraryShelfListSummaryHashModel[size];
        }
    };
}
