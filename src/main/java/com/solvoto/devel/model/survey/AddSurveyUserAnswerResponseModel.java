/*
 * Carries the two parts of the reply to a submitted survey answer: the user's updated progress and
 * the survey's configuration. Both are nested Parcelables, written progress first and then survey,
 * and the private Parcel constructor reads them back in that same order. Swapping either side
 * would give each field the other's data.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

public class AddSurveyUserAnswerResponseModel implements Parcelable {

    private SurveyProgressHashModel progress;
    private SurveyConfigHashModel survey;

    public AddSurveyUserAnswerResponseModel() {
    }

    private AddSurveyUserAnswerResponseModel(Parcel in) {

        // The class loader passed here is the one that loaded this response class, and
        // readParcelable uses it to find the creator for the nested type.
        this.progress = in.readParcelable(AddSurveyUserAnswerResponseModel.class.getClassLoader());
        this.survey = in.readParcelable(AddSurveyUserAnswerResponseModel.class.getClassLoader());
    }

    public SurveyProgressHashModel getProgress() {
        return progress;
    }

    public void setProgress(final SurveyProgressHashModel progress) {
        this.progress = progress;
    }

    public SurveyConfigHashModel getSurvey() {
        return survey;
    }

    public void setSurvey(final SurveyConfigHashModel survey) {
        this.survey = survey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(progress, flags);
        dest.writeParcelable(survey, flags);
    }

    public static final Parcelable.Creator<AddSurveyUserAnswerResponseModel> CREATOR = new Parcelable.Creator<AddSurveyUserAnswerResponseModel>() {
        public AddSurveyUserAnswerResponseModel createFromParcel(Parcel in) {
            return new AddSurveyUserAnswerResponseModel(in);
        }

        public AddSurveyUserAnswerResponseModel[] newArray(int size) {
            return new AddSurveyUserAnswerResponseModel[size];
        }
    };
}
