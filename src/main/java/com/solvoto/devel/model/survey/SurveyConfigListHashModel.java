/*
 * Pairs a hash string with a SurveyConfigListModel. Both have setters, and as a Parcelable they
 * are written as hash and then data, which the private constructor reads back in that order.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book's survey configs with the hash they were stored under (table book_survey_config).
 */
public class SurveyConfigListHashModel implements Parcelable {

    private String hash;
    /**
     * Nested as a Parcelable, so its own writeToParcel runs inside this one, preceded by its class
     * name.
     */
    private SurveyConfigListModel data;

    public SurveyConfigListHashModel() {
    }

    /**
     * Reads hash, then data, as writeToParcel writes them.
     */
    private SurveyConfigListHashModel(Parcel in) {
        this.hash = in.readString();
        this.data = in.readParcelable(SurveyConfigListModel.class.getClassLoader());
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public SurveyConfigListModel getData() {
        return data;
    }

    public void setData(final SurveyConfigListModel data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(hash);
        // Passing flags on keeps the caller's write flags for the nested list model.
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SurveyConfigListHashModel> CREATOR = new Parcelable.Creator<SurveyConfigListHashModel>() {
        public SurveyConfigListHashModel createFromParcel(Parcel in) {
            return new SurveyConfigListHashModel(in);
        }

        public SurveyConfigListHashModel[] newArray(int size) {
            return new SurveyConfigListHashModel[size];
        }
    };
}
