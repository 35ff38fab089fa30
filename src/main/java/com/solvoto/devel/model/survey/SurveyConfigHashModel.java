/*
 * Parcelable wrapper around a single SurveyConfigModel: writeToParcel writes data with
 * writeParcelable, and the private constructor reads it back with readParcelable.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One survey config as the server wraps it: the config itself is in data.
 */
public class SurveyConfigHashModel implements Parcelable {

    private SurveyConfigModel data;

    public SurveyConfigHashModel() {
    }

    private SurveyConfigHashModel(Parcel in) {
        // Needs SurveyConfigModel's class loader to find its creator; a null data that was written
        // comes back as null, so getData may return null.
        this.data = in.readParcelable(SurveyConfigModel.class.getClassLoader());
    }

    public SurveyConfigModel getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SurveyConfigHashModel> CREATOR = new Parcelable.Creator<SurveyConfigHashModel>() {
        public SurveyConfigHashModel createFromParcel(Parcel in) {
            return new SurveyConfigHashModel(in);
        }

        public SurveyConfigHashModel[] newArray(int size) {
            return new SurveyConfigHashModel[size];
        }
    };
}
