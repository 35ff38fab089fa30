/*
 * Holds a list of shelf summaries and carries it through a Parcel as a typed list, read back with
 * the summary type's CREATOR. Its Parcel constructor is public, so any code can rebuild an
 * instance directly from a Parcel as well as through CREATOR.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LibraryShelfSummaryListModel implements Parcelable {

    /**
     * Null after the no-argument constructor until setShelves is called; after unparceling it is
     * always a fresh non-null list.
     */
    private List<LibraryShelfSummaryModel> shelves;

    public LibraryShelfSummaryListModel() {

    }

    public LibraryShelfSummaryListModel(Parcel in) {
        shelves = new ArrayList<>();
        in.readTypedList(shelves, LibraryShelfSummaryModel.CREATOR);
    }

    public List<LibraryShelfSummaryModel> getShelves() {
        return shelves;
    }

    public void setShelves(List<LibraryShelfSummaryModel> shelves) {
        this.shelves = shelves;
    }

    public static final Creator<LibraryShelfSummaryListModel> CREATOR = new Creator<LibraryShelfSummaryListModel>() {
        @Override
        public LibraryShelfSummaryListModel createFromParcel(Parcel in) {
            return new LibraryShelfSummaryListModel(in);
        }

        @Override
        public LibraryShelfSummaryListModel[] newArray(int size) {
            return new LibraryShelfSummaryListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(shelves);
    }
}
