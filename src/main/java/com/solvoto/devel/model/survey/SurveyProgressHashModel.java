/*
 * Parcelable wrapper around one SurveyProgressModel, written by writeToParcel with writeParcelable
 * and rebuilt by the private Parcel constructor with readParcelable.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One survey progress as the server wraps it: the progress itself is in data.
 */
public class SurveyProgressHashModel implements Parcelable {

    private SurveyProgressModel data;

    public SurveyProgressHashModel() {
    }

    private SurveyProgressHashModel(Parcel in) {
        // The class loader of SurveyProgressModel lets readParcelable find that type's CREATOR; a
        // progress written as null reads back as null, so getData can return null.
        this.data = in.readParcelable(SurveyProgressModel.class.getClassLoader());
    }

    public SurveyProgressModel getData() {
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

    public static final Parcelable.Creator<SurveyProgressHashModel> CREATOR = new Parcelable.Creator<SurveyProgressHashModel>() {
        public SurveyProgressHashModel createFromParcel(Parcel in) {
            return new SurveyProgressHashModel(in);
        }

        public SurveyProgressHashModel[] newArray(int size) {
            return new SurveyProgressHashModel[size];
        }
    };
}
