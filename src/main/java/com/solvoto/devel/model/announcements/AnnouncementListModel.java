/*
 * Wraps a list of announcements so it can be parcelled as one object. writeToParcel writes the
 * list as a typed list, and the private parcel constructor, reached through CREATOR, rebuilds it
 * with AnnouncementModel's CREATOR.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListModel implements Parcelable {

    private List<AnnouncementModel> announcements;

    public AnnouncementListModel() {}

    /**
     * Starts from a fresh list because readTypedList fills an existing list rather than returning
     * one.
     */
    private AnnouncementListModel(Parcel in) {
        announcements = new ArrayList<AnnouncementModel>();
        in.readTypedList(announcements, AnnouncementModel.CREATOR);
    }

    public List<AnnouncementModel> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<AnnouncementModel> announcements) {
        this.announcements = announcements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A typed list carries no class name per element, so the reader has to supply the matching
        // CREATOR.
        dest.writeTypedList(announcements);
    }

    public static final Parcelable.Creator<AnnouncementListModel> CREATOR = new Parcelable.Creator<AnnouncementListModel>() {
        public AnnouncementListModel createFromParcel(Parcel in) {
            return new AnnouncementListModel(in);
        }

        public AnnouncementListModel[] newArray(int size) {
            return new AnnouncementListModel[size];
        }
    };
}
