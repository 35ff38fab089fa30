/*
 * Holds the full list of library shelves and passes it through a Parcel as a typed list, read back
 * with the shelf type's CREATOR.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LibraryShelvesModel implements Parcelable {

    /**
     * Starts as an empty list, so a new instance returns a usable list from getShelves; only
     * setShelves(null) can make it null.
     */
    private List<LibraryShelfModel> shelves = new ArrayList<>();

    public LibraryShelvesModel() {

    }

    protected LibraryShelvesModel(Parcel in) {
        // Replaces the initial list with a new one before filling it, since readTypedList fills
        // the list it is given.
        shelves = new ArrayList<>();
        in.readTypedList(shelves, LibraryShelfModel.CREATOR);
    }

    public List<LibraryShelfModel> getShelves() {
        return shelves;
    }

    public void setShelves(List<LibraryShelfModel> shelves) {
        this.shelves = shelves;
    }

    public static final Creator<LibraryShelvesModel> CREATOR = new Creator<LibraryShelvesModel>() {
        @Override
        public LibraryShelvesModel createFromParcel(Parcel in) {
            return new LibraryShelvesModel(in);
        }

        @Override
        public LibraryShelvesModel[] newArray(int size) {
            return new LibraryShelvesModel[size];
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
