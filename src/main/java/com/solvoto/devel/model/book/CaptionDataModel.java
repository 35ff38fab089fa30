/*
 * Describes one subtitle track of a video and carries it across a Parcel as two strings, the
 * language and then the SRT URL.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One caption track of a video: its language code (such as "en") and the URL of its SRT file.
 */
public class CaptionDataModel implements Parcelable {

    private String language;
    private String srtUrl;

    public CaptionDataModel() {
    }

    /**
     * Reads language before srtUrl, matching writeToParcel; a null string written on one side
     * reads back as null.
     */
    protected CaptionDataModel(Parcel in) {
        language = in.readString();
        srtUrl = in.readString();
    }

    public String getLanguage() {
        return language;
    }

    public String getSrtUrl() {
        return srtUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(srtUrl);
    }

    /**
     * Android uses this static CREATOR to rebuild the object from a parcel and to make typed
     * arrays of it.
     */
    public static final Creator<CaptionDataModel> CREATOR = new Creator<CaptionDataModel>() {
        @Override
        public CaptionDataModel createFromParcel(Parcel in) {
            return new CaptionDataModel(in);
        }

        @Override
        public CaptionDataModel[] newArray(int size) {
            return new CaptionDataModel[size];
        }
    };
}
