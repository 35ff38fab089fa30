/*
 * Names the three publish states of an announcement, with ids 1 to 3 and display labels. matches
 * compares a state with an announcement by text, findById resolves ids, and parcelling uses the
 * ordinal.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

public enum AnnouncementPublishStateEnum implements Parcelable {

    DRAFT(1, "Draft"),
    PUBLISHED(2, "Published"),
    UNPUBLISHED(3, "Unpublished");

    protected int id;
    private String label;

    AnnouncementPublishStateEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() { return label; }

    /**
     * Case-insensitive text comparison, so a publish state whose string form is "PUBLISHED" or
     * "published" matches PUBLISHED; calling toString on a null state throws NullPointerException.
     */
    public boolean matches(AnnouncementModel announcement) {
        return getLabel().equalsIgnoreCase(announcement.getPublishState().toString());
    }

    /**
     * An unknown id such as 0 or 4 returns null, so callers must handle a missing state.
     */
    public static AnnouncementPublishStateEnum findById(int id) {
        for (AnnouncementPublishStateEnum s : AnnouncementPublishStateEnum.values()) {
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
        // Writes the ordinal (DRAFT is 0), which CREATOR maps back through values(); ids play no
        // part in parcelling.
        dest.writeInt(ordinal());
    }

    public static final Creator<AnnouncementPublishStateEnum> CREATOR = new Creator<AnnouncementPublishStateEnum>() {
        @Override
        public AnnouncementPublishStateEnum createFromParcel(Parcel in) {
            return AnnouncementPublishStateEnum.values()[in.readInt()];
        }

        @Override
        public AnnouncementPublishStateEnum[] newArray(int size) {
            return new AnnouncementPublishStateEnum[size];
        }
    };

}
