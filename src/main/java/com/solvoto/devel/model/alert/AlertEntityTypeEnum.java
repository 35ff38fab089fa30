/*
 * Maps five alert entity kinds to fixed numeric ids and lets them travel in an Android Parcel.
 * Lookup by id goes through findById, while parcelling writes and reads the constant's position in
 * declaration order rather than its id.
 */
package com.solvoto.devel.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

public enum AlertEntityTypeEnum implements Parcelable {

    BOOK(0),
    COMMUNITY(1),
    COMMUNITY_TOPIC(2),
    USER(3),
    BOOK_ANNOUNCEMENT(4);

    private int id;

    AlertEntityTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans every constant in order; an unknown id such as 9 falls back to BOOK instead of null.
     */
    public static AlertEntityTypeEnum findById(int id) {
        for(AlertEntityTypeEnum aete : AlertEntityTypeEnum.values()) {
            if (aete.getId() == id) {
                return aete;
            }
        }

        return AlertEntityTypeEnum.BOOK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, which CREATOR uses as an index into values(), so reordering
        // constants changes what a parcel decodes to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<AlertEntityTypeEnum> CREATOR = new Parcelable.Creator<AlertEntityTypeEnum>() {
        @Override
        public AlertEntityTypeEnum createFromParcel(Parcel in) {
            return AlertEntityTypeEnum.values()[in.readInt()];
        }

        @Override
        public AlertEntityTypeEnum[] newArray(int size) {
            return new AlertEntityTypeEnum[size];
        }
    };

}
