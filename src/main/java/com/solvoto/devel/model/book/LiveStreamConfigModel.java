/*
 * Carries a book's live stream title and HTML body as an Android Parcelable. writeToParcel writes
 * title then bodyHtml, and the Parcel constructor reads them in that order; as both are strings,
 * swapping the order would not fail but would silently exchange the two values.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book's live stream settings: the title and the HTML description shown with the stream.
 */
public class LiveStreamConfigModel implements Parcelable {

    private String title;
    private String bodyHtml;

    public LiveStreamConfigModel() {
    }

    protected LiveStreamConfigModel(Parcel in) {
        title = in.readString();
        bodyHtml = in.readString();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the markup as received; nothing here escapes or parses it.
     */
    public String getBodyHtml() {
        return bodyHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(bodyHtml);
    }

    public static final Creator<LiveStreamConfigModel> CREATOR = new Creator<LiveStreamConfigModel>() {
        @Override
        public LiveStreamConfigModel createFromParcel(Parcel in) {
            return new LiveStreamConfigModel(in);
        }

        @Override
        public LiveStreamConfigModel[] newArray(int size) {
            return new LiveStreamConfigModel[size];
        }
    };
}
