/*
 * Pairs a hash string with a SurveyProgressListModel. Both can be set, and as a Parcelable they
 * are written hash first and then the nested list model, which the private constructor reads back
 * in that order.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book's survey progress list with the hash it was stored under (table book_survey_progress).
 */
public class SurveyProgressListHashModel implements Parcelable {

    private String hash;
    /**
     * Nested as a Parcelable: writeParcelable stores its class name before its contents, and
     * readParcelable uses that name with the given class loader to rebuild it.
     */
    private SurveyProgressListModel data;

    public SurveyProgressListHashModel() {
    }

    /**
     * Reads hash, then data, as writeToParcel writes them.
     */
    private SurveyProgressListHashModel(Parcel in) {
        this.hash = in.readString();
        this.data = in.readParcelable(SurveyProgressListModel.class.getClassLoader());
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public SurveyProgressListModel getData() {
        return data;
    }

    public void setData(final SurveyProgressListModel data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(hash);
        // A null data is written as a null marker and read back as null.
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<SurveyProgressListHashModel> CREATOR = new Parcelable.Creator<SurveyProgressListHashModel>() {
        public SurveyProgressListHashModel createFromParcel(Parcel in) {
            return new SurveyProgressListHashModel(in);
        }

        public SurveyProgressListHashModel[] newArray(int size) {
            return new SurveyProgressListHashModel[size];
        }
    };
}
