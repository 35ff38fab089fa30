/*
 * Names the two send states of an announcement, sent and unsent, each with an id and a display
 * label. Constants are resolved three ways: text matching against an announcement, id lookup, and
 * ordinal-based parcelling.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

public enum AnnouncementSendStateEnum implements Parcelable {

    SENT(1, "Sent"),
    UNSENT(2, "Unsent");

    protected int id;
    private String label;

    AnnouncementSendStateEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() { return label; }

    /**
     * True when the announcement's send state, turned into a string, equals this label ignoring
     * case; a null send state makes toString throw NullPointerException.
     */
    public boolean matches(AnnouncementModel announcement) {
        return getLabel().equalsIgnoreCase(announcement.getSendState().toString());
    }

    /**
     * Returns null for any id other than 1 or 2.
     */
    public static AnnouncementSendStateEnum findById(int id) {
        for (AnnouncementSendStateEnum s : AnnouncementSendStateEnum.values()) {
            if (s.getId() == id) {
                return s;
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels the ordinal, so SENT is written as 0 although its id is 1.
        dest.writeInt(ordinal());
    }

    public static final Creator<AnnouncementSendStateEnum> CREATOR = new Creator<AnnouncementSendStateEnum>() {
        @Override
        public AnnouncementSendStateEnum createFromParcel(Parcel in) {
            return AnnouncementSendStateEnum.values()[in.readInt()];
        }

        @Override
        public AnnouncementSendStateEnum[] newArray(int size) {
            return new AnnouncementSendStateEnum[size];
        }
    };

}
