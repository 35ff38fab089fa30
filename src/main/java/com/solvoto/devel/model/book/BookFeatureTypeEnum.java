/*
 * Enumerates feature types, each pairing a numeric id with a display label. findById maps an id
 * back to an entry, getAll builds a list of selected entries, and parcelling sends only the
 * ordinal.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public enum BookFeatureTypeEnum implements Parcelable
{
    POSTER(0, "Welcome"),
    CONTENT(1, "Content"),
    ANNOUNCEMENTS(2, "Announcements"),
    HELPDESK(3, "Helpdesk"),
    ASSESSMENTS(4, "Assessments"),
    USER_PROFILE(5, "User Profile"),
    INVENTORY(6, "Inventory"),
    COMMUNITY(7, "Community"),
    SURVEY(8, "Survey"),
    CONTACTS(9, "Contacts"),
    FORUM(10, "Forum"),
    LIVE_STREAM(11, "LIVE Stream"),
    SUPPORT(12, "Support"),
    STORAGE(13, "Storage");

    private int id;
    private String label;

    BookFeatureTypeEnum(int id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public int getId()
    {
        return this.id;
    }

    public String getLabel()
    {
        return this.label;
    }

    /**
     * Linear scan over values(). An id that matches no entry, such as 99, returns POSTER rather
     * than null.
     */
    public static BookFeatureTypeEnum findById(int id)
    {
        for (BookFeatureTypeEnum entry : BookFeatureTypeEnum.values())
        {
            if (entry.getId() == id)
            {
                return entry;
            }
        }

        return POSTER;
    }

    /**
     * Builds a new list on each call holding twelve of the fourteen entries in declaration order.
     * LIVE_STREAM and STORAGE are not added.
     */
    public static List<BookFeatureTypeEnum> getAll()
    {
        List<BookFeatureTypeEnum> all = new ArrayList<>();
        all.add(POSTER);
        all.add(CONTENT);
        all.add(ANNOUNCEMENTS);
        all.add(HELPDESK);
        all.add(ASSESSMENTS);
        all.add(USER_PROFILE);
        all.add(INVENTORY);
        all.add(COMMUNITY);
        all.add(SURVEY);
        all.add(CONTACTS);
        all.add(FORUM);
        all.add(SUPPORT);

        return all;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the ordinal, not the id. The two coincide because entries are declared with ids 0
        // to 13 in order.
        dest.writeInt(ordinal());
    }

    public static final Creator<BookFeatureTypeEnum> CREATOR = new Creator<BookFeatureTypeEnum>()
    {
        public BookFeatureTypeEnum createFromParcel(Parcel in)
        {
            // Indexes values() by the int read, so it relies on declaration order being the same
            // on both sides. A value outside 0 to 13 throws ArrayIndexOutOfBoundsException.
            return BookFeatureTypeEnum.values()[in.readInt()];
        }

        public BookFeatureTypeEnum[] newArray(int size)
        {
            return new BookFeatureTypeEnum[size];
        }
    };
}
