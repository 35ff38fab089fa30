/*
 * Lists the ways a book user query value can be matched, each with a numeric id and a display
 * label, and lets a mode travel through Android parcels. findById maps a stored id back to a
 * constant. Parcelling uses the constant's ordinal rather than its id.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public enum BookUserQueryMatchModeEnum implements Parcelable {

    /**
     * The ids currently equal the ordinals 0 to 3, so the id and the parcelled ordinal agree.
     * Reordering or inserting constants would change the ordinals but not the ids.
     */
    IS(0, "IS"),
    CONTAINS(1, "CONTAINS"),
    GT(2, "GREATER THAN"),
    LT(3, "LESS THAN");

    //region Properties
    private int id;

    private String label;
    //endregion

    //region Constructors
    private BookUserQueryMatchModeEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }
    //endregion

    //region Public methods
    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    // Falls back to IS when no value has the given id
    public static BookUserQueryMatchModeEnum findById(int id) {
        // A linear scan where the first match wins. For example, findById(2) returns GT, while
        // findById(7) finds no match and gets the fallback.
        for (BookUserQueryMatchModeEnum val : BookUserQueryMatchModeEnum.values()) {
            if (val.getId() == id) {
                return val;
            }
        }

        return IS;
    }
    //endregion

    // BEGIN PARCELABLE IMPLEMENTATION

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, not the id, and CREATOR uses it as an index into values().
        dest.writeInt(this.ordinal());
    }

    public static final Creator<BookUserQueryMatchModeEnum> CREATOR = new Creator<BookUserQueryMatchModeEnum>() {
        @Override
        public BookUserQueryMatchModeEnum createFromParcel(Parcel in) {
            // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException here instead of falling
            // back the way findById does.
            return BookUserQueryMatchModeEnum.values()[in.readInt()];
        }

        @Override
        public BookUserQueryMatchModeEnum[] newArray(int size) {
            return new BookUserQueryMatchModeEnum[size];
        }
    };

    // END PARCELABLE IMPLEMENTATION
}
