/*
 * Wraps a list of survey progress entries for passing through a Parcel: the list is written with
 * writeList and rebuilt in a new ArrayList with readList.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyProgressListModel implements Parcelable {

    private List<SurveyProgressHashModel> progress;

    public SurveyProgressListModel() {
    }

    private SurveyProgressListModel(Parcel in) {
        this.progress = new ArrayList<>();
        // Elements are resolved through SurveyProgressHashModel's class loader. An empty source
        // list reads back as an empty list, never as null.
        in.readList(progress, SurveyProgressHashModel.class.getClassLoader());
    }

    public List<SurveyProgressHashModel> getProgress() {
        return progress;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getProgress.
     */
    public void setProgress(List<SurveyProgressHashModel> progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(progress);
    }

    public static final Parcelable.Creator<SurveyProgressListModel> CREATOR = new Parcelable.Creator<SurveyProgressListModel>() {
        public SurveyProgressListModel createFromParcel(Parcel in) {
            return new SurveyProgressListModel(in);
        }

        public SurveyProgressListModel[] newArray(int size) {
            return new SurveyProgressListModel[size];
        }
    };

}
