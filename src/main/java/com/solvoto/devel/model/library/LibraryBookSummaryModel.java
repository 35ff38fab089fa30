/*
 * Holds one book summary on a shelf (id, title and icon URL) and parcels the three as an int and
 * two strings.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of a book on a library shelf: id, title and rounded icon URL.
 */
public class LibraryBookSummaryModel implements Parcelable {
    private int id;
    private String title;
    private String roundedIconUrl;

    public LibraryBookSummaryModel() {
    }

    /**
     * The order is id, title, then icon URL. Both strings have the same type, so swapping their
     * reads would silently exchange the title and the URL rather than fail.
     */
    protected LibraryBookSummaryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        roundedIconUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRoundedIconUrl() {
        return roundedIconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor one for one.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(roundedIconUrl);
    }

    public static final Creator<LibraryBookSummaryModel> CREATOR = new Creator<LibraryBookSummaryModel>() {
        @Override
        public LibraryBookSummaryModel createFromParcel(Parcel in) {
            return new LibraryBookSummaryModel(in);
        }

        @Override
        public LibraryBookSummaryModel[] newArray(int size) {
            return new LibraryBookSummaryModel[size];
        }
    };
}
