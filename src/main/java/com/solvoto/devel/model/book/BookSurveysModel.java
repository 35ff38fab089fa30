/*
 * Bundles a book's survey progress and survey configuration so both can cross Android parcels
 * together. Each is written as a nested Parcelable, progress first and surveys second. The private
 * Parcel constructor, called through CREATOR, reads them back in that order. Either may be null,
 * and a null that is written comes back as null.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.survey.SurveyConfigListHashModel;
import com.solvoto.devel.model.survey.SurveyProgressListHashModel;

public class BookSurveysModel implements Parcelable {

    private SurveyProgressListHashModel progress;

    private SurveyConfigListHashModel surveys;

    public BookSurveysModel() {

    }

    public SurveyProgressListHashModel getProgress() {
        return progress;
    }

    public void setProgress(SurveyProgressListHashModel progress) {
        this.progress = progress;
    }

    public SurveyConfigListHashModel getSurveys() {
        return surveys;
    }

    public void setSurveys(SurveyConfigListHashModel surveys) {
        this.surveys = surveys;
    }

    // BEGIN PARCELABLE IMPLEMENTATION

    private BookSurveysModel(Parcel in) {
        // progress must be read before surveys, because writeToParcel writes them in that order.
        // The class loaders let readParcelable locate the survey model classes.
        progress = in.readParcelable(SurveyProgressListHashModel.class.getClassLoader());
        surveys = in.readParcelable(SurveyConfigListHashModel.class.getClassLoader());
    }

    public static final Creator<BookSurveysModel> CREATOR = new Creator<BookSurveysModel>() {
        @Override
        public BookSurveysModel createFromParcel(Parcel in) {
            return new BookSurveysModel(in);
        }

        @Override
        public BookSurveysModel[] newArray(int size) {
            return new BookSurveysModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed through to each nested writeToParcel.
        dest.writeParcelable(progress, flags);
        dest.writeParcelable(surveys, flags);
    }

    // END PARCELABLE IMPLEMENTATION
}
