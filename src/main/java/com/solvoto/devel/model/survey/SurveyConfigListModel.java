/*
 * Wraps a list of survey configurations for passing through a Parcel. writeList records each
 * element's type alongside it, and readList loads those types through SurveyConfigHashModel's
 * class loader into a new ArrayList.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyConfigListModel implements Parcelable {

    private List<SurveyConfigHashModel> surveys;

    public SurveyConfigListModel() {
    }

    private SurveyConfigListModel(Parcel in) {
        // The list is created before reading, so getSurveys is non-null after unparcelling even
        // when the source list was empty.
        this.surveys = new ArrayList<>();
        in.readList(surveys, SurveyConfigHashModel.class.getClassLoader());
    }

    public List<SurveyConfigHashModel> getSurveys() {
        return surveys;
    }

    public void setSurveys(final List<SurveyConfigHashModel> surveys) {
        this.surveys = surveys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(surveys);
    }

    public static final Parcelable.Creator<SurveyConfigListModel> CREATOR = new Parcelable.Creator<SurveyConfigListModel>() {
        public SurveyConfigListModel createFromParcel(Parcel in) {
            return new SurveyConfigListModel(in);
        }

        public SurveyConfigListModel[] newArray(int size) {
            return new SurveyConfigListModel[size];
        }
    };

}
