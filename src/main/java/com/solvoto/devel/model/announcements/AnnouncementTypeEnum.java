/*
 * Defines two announcement types, info and alert, with ids 1 and 2 and lowercase labels, and makes
 * them Parcelable. Ids are resolved by findById, while parcels carry the ordinal.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

public enum AnnouncementTypeEnum implements Parcelable {

    INFO(1, "info"),
    ALERT(2, "alert");

    protected int id;
    private String label;

    AnnouncementTypeEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() { return label; }

    public boolean matches(AnnouncementSummaryModel announcementType) {
        return getLabel().equalsIgnoreCase(announcementType.getTitle());
    }

    /**
     * Any id not found, such as 0 or 3, falls back to INFO instead of null.
     */
    public static AnnouncementTypeEnum findById(int id) {
        for (AnnouncementTypeEnum ate : AnnouncementTypeEnum.values()) {
            if (ate.getId() == id) {
                return ate;
            }
        }

        return AnnouncementTypeEnum.INFO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, INFO as 0 and ALERT as 1; CREATOR indexes values() with it, so the
        // constant order must stay fixed for parcels to decode correctly.
        dest.writeInt(ordinal());
    }

    public static final Creator<AnnouncementTypeEnum> CREATOR = new Creator<AnnouncementTypeEnum>() {
        @Override
        public AnnouncementTypeEnum createFromParcel(Parcel in) {
            return AnnouncementTypeEnum.values()[in.readInt()];
        }

        @Override
        public AnnouncementTypeEnum[] newArray(int size) {
            return new AnnouncementTypeEnum[size];
        }
    };

}
