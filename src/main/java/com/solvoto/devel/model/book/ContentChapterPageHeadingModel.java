/*
 * Carries one video page heading as an Android Parcelable. writeToParcel writes the title, then
 * the float position, and the Parcel constructor reads them back in the same order; if the two
 * orders differ, the fields come back garbled.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A heading of a video page: its title and where it starts in the video, in seconds.
 */
public class ContentChapterPageHeadingModel implements Parcelable {

    private String title;
    private float videoPosition;

    public ContentChapterPageHeadingModel() {
    }

    protected ContentChapterPageHeadingModel(Parcel in) {
        title = in.readString();
        // Read as a float because writeFloat stored it as one, so a position such as 12.5 seconds
        // keeps its fraction.
        videoPosition = in.readFloat();
    }

    public String getTitle() {
        return title;
    }

    public float getVideoPosition() {
        return videoPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(videoPosition);
    }

    public static final Creator<ContentChapterPageHeadingModel> CREATOR = new Creator<ContentChapterPageHeadingModel>() {
        @Override
        public ContentChapterPageHeadingModel createFromParcel(Parcel in) {
            return new ContentChapterPageHeadingModel(in);
        }

        @Override
        public ContentChapterPageHeadingModel[] newArray(int size) {
            return new ContentChapterPageHeadingModel[size];
        }
    };
}
