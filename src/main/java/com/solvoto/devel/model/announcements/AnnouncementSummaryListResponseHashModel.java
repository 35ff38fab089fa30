package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the announcement summary list data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class AnnouncementSummaryListResponseHashModel implements Parcelable {
    private String hash;
    private AnnouncementSummaryListModel data;

    public AnnouncementSummaryListResponseHashModel() {
    }

    protected AnnouncementSummaryListResponseHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(AnnouncementSummaryListModel.class.getClassLoader());
    }

    public AnnouncementSummaryListModel getData() {
        return data;
    }

    public void setData(AnnouncementSummaryListModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<AnnouncementSummaryListResponseHashModel> CREATOR = new Creator<AnnouncementSummaryListResponseHashModel>() {
        @Override
        public AnnouncementSummaryListResponseHashModel createFromParcel(Parcel in) {
            return new AnnouncementSummaryListResponseHashModel(in);
        }

        @Override
        public AnnouncementSummaryListResponseHashModel[] newArray(int size) {
            return new AnnouncementSummaryListResponseHashModel[size];
        }
    };
}
