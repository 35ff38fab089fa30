/*
 * Carries an announcement plus its audience segment name and its publish and send states, and
 * moves it between Android components as a Parcel. The Parcel constructor and writeToParcel must
 * agree on order: after the summary fields come segmentName, publishState, then sendState, and
 * reordering either side misreads the parcel.
 */
package com.solvoto.devel.model.announcements;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An announcement as its author sees it: the summary fields plus the audience segment's name and
 * the publish and send states.
 */
public class AnnouncementModel extends AnnouncementSummaryModel implements Parcelable {

    private String segmentName;
    private AnnouncementPublishStateEnum publishState;
    private AnnouncementSendStateEnum sendState;

    public AnnouncementModel() {
    }

    /**
     * Private, so an instance is rebuilt from a parcel only through CREATOR.
     */
    private AnnouncementModel(Parcel in) {
        // The summary fields come first, as the base writeToParcel wrote them.
        super(in);
        segmentName = in.readString();
        // readParcelable needs the enum's class loader to find its CREATOR; a null written by
        // writeParcelable comes back as null.
        publishState = in.readParcelable(AnnouncementPublishStateEnum.class.getClassLoader());
        sendState = in.readParcelable(AnnouncementSendStateEnum.class.getClassLoader());
    }

    public String getSegmentName() {
        return segmentName;
    }

    public AnnouncementPublishStateEnum getPublishState() {
        return publishState;
    }

    public AnnouncementSendStateEnum getSendState() {
        return sendState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(segmentName);
        // Each enum writes itself through its own writeToParcel, so the read order in the
        // constructor must match these calls.
        dest.writeParcelable(publishState, flags);
        dest.writeParcelable(sendState, flags);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object; newArray serves typed
     * array reads.
     */
    public static final Creator<AnnouncementModel> CREATOR = new Creator<AnnouncementModel>() {
        @Override
        public AnnouncementModel createFromParcel(Parcel in) {
            return new AnnouncementModel(in);
        }

        @Override
        public AnnouncementModel[] newArray(int size) {
            return new AnnouncementModel[size];
        }
    };
}
