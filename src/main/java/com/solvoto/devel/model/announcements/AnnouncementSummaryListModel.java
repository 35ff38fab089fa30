/*
 * Parcels a list of announcement summaries as a single object. The list is written and read
 * generically rather than as a typed list, so each element goes out with its type and is rebuilt
 * through the summary class's class loader.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AnnouncementSummaryListModel implements Parcelable {

    private ArrayList<AnnouncementSummaryModel> announcements;

    public AnnouncementSummaryListModel() {}

    /**
     * readList appends into the list it is given, so a new ArrayList comes first; the class loader
     * lets Parcel find the summary class when rebuilding Parcelable elements.
     */
    private AnnouncementSummaryListModel(Parcel in) {
        announcements = new ArrayList<AnnouncementSummaryModel>();
        in.readList(announcements, AnnouncementSummaryModel.class.getClassLoader());
    }

    public ArrayList<AnnouncementSummaryModel> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(ArrayList<AnnouncementSummaryModel> announcements) {
        this.announcements = announcements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor must read this back with readList to match the generic format.
        dest.writeList(announcements);
    }

    public static final Parcelable.Creator<AnnouncementSummaryListModel> CREATOR = new Parcelable.Creator<AnnouncementSummaryListModel>() {
        public AnnouncementSummaryListModel createFromParcel(Parcel in) {
            return new AnnouncementSummaryListModel(in);
        }

        public AnnouncementSummaryListModel[] newArray(int size) {
            return new AnnouncementSummaryListModel[size];
        }
    };
}
