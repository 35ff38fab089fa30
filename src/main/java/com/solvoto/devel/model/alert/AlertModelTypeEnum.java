/*
 * Lists seven alert message kinds with numeric ids and makes them Parcelable. findById resolves
 * ids, while parcel round trips use the ordinal, and here each id is its ordinal plus one.
 */
package com.solvoto.devel.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

public enum AlertModelTypeEnum implements Parcelable {

    COLLABORATE_COMMUNITY_MESSAGE(1),
    DIRECT_MESSENGING_COMMUNITY_MESSAGE(2),
    SUPPORT_COMMUNITY_MESSAGE(3),
    FORUM_COMMUNITY_MESSAGE(4),
    BOOK_USER_PROFILE_FIELD_REQUESTED(5),
    BOOK_USER_PROFILE_FIELD_SHARED(6),
    BOOK_ANNOUNCEMENT(7);

    private int id;

    AlertModelTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the constant whose id matches; an unmatched id such as 0 or 8 yields
     * COLLABORATE_COMMUNITY_MESSAGE.
     */
    public static AlertModelTypeEnum findById(int id) {
        for(AlertModelTypeEnum amte : AlertModelTypeEnum.values()) {
            if (amte.getId() == id) {
                return amte;
            }
        }

        return AlertModelTypeEnum.COLLABORATE_COMMUNITY_MESSAGE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinal, not id: FORUM_COMMUNITY_MESSAGE is written as 3 although its id is 4.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<AlertModelTypeEnum> CREATOR = new Parcelable.Creator<AlertModelTypeEnum>() {
        @Override
        public AlertModelTypeEnum createFromParcel(Parcel in) {
            // Indexes values() by the stored ordinal, so the int must come from writeToParcel
            // above and not from an id.
            return AlertModelTypeEnum.values()[in.readInt()];
        }

        @Override
        public AlertModelTypeEnum[] newArray(int size) {
            return new AlertModelTypeEnum[size];
        }
    };

}
