/*
 * Wraps a single signup survey so it can be passed in a Parcel. writeParcelable records the
 * survey's class along with its data, and readParcelable uses this class's loader to rebuild it. A
 * null survey round-trips as null.
 */
package com.solvoto.devel.model.launcher;

import android.os.Parcel;
import android.os.Parcelable;

public class SignupSurveyResponseModel implements Parcelable {

    private SignupSurveyModel survey;

    public SignupSurveyResponseModel() {

    }

    /**
     * Private, so only CREATOR in this class can build an instance from a Parcel; other code uses
     * the no-argument constructor and setSurvey.
     */
    private SignupSurveyResponseModel(Parcel in) {
        survey = in.readParcelable(SignupSurveyResponseModel.class.getClassLoader());
    }

    public SignupSurveyModel getSurvey() {
        return survey;
    }

    public void setSurvey(SignupSurveyModel survey) {
        this.survey = survey;
    }

    public static final Creator<SignupSurveyResponseModel> CREATOR = new Creator<SignupSurveyResponseModel>() {
        @Override
        public SignupSurveyResponseModel createFromParcel(Parcel in) {
            return new SignupSurveyResponseModel(in);
        }

        @Override
        public SignupSurveyResponseModel[] newArray(int size) {
            return new SignupSurveyResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(survey, flags);
    }
}
