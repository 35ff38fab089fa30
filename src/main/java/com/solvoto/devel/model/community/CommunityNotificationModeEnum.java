/*
 * Names the community notification modes, each with a numeric id, and maps an id back to its mode.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public enum CommunityNotificationModeEnum implements Parcelable {
    DEFAULT(1),
    NONE(2);

    protected int id;

    CommunityNotificationModeEnum(Integer id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Enum constants are shared instances, so a change here alters the id that getId and findById
     * see everywhere.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unknown ids give DEFAULT: findById(2) returns NONE, and findById(7) returns DEFAULT.
     */
    public static CommunityNotificationModeEnum findById(int id) {
        for (CommunityNotificationModeEnum cnme : CommunityNotificationModeEnum.values()) {
            if (cnme.getId() == id)
                return cnme;
        }

        return DEFAULT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels the ordinal, not the id, so DEFAULT travels as 0 and NONE as 1 whatever their
        // ids are.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<CommunityNotificationModeEnum> CREATOR = new Parcelable.Creator<CommunityNotificationModeEnum>() {
        public CommunityNotificationModeEnum createFromParcel(Parcel in) {
            return CommunityNotificationModeEnum.values()[in.readInt()];
        }

        public CommunityNotificationModeEnum[] newArray(int size) {
            return new CommunityNotificationModeEnum[size];
        }
    };
}
