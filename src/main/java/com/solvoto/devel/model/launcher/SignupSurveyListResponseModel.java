/*
 * Carries a list of signup surveys between Android components by flattening it into a Parcel. The
 * list is written with writeTypedList and read back with readTypedList through the element type's
 * CREATOR, so both sides must agree on the element type and nothing else may be written before or
 * after the list.
 */
package com.solvoto.devel.model.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SignupSurveyListResponseModel implements Parcelable {

    /**
     * Null after the no-argument constructor until set; the Parcel constructor always fills it.
     */
    protected ArrayList<SignupSurveyModel> signupSurveys;

    public SignupSurveyListResponseModel() {}

    protected SignupSurveyListResponseModel(Parcel in) {
        // A fresh list is made before reading because readTypedList fills a list it is given
        // rather than returning one, so an unparceled instance never holds null here.
        signupSurveys = new ArrayList<>();
        in.readTypedList(signupSurveys, SignupSurveyModel.CREATOR);
    }

    public SignupSurveyListResponseModel(ArrayList<SignupSurveyModel> signupSurveys) {
        this.signupSurveys = signupSurveys;
    }

    public ArrayList<SignupSurveyModel> getSignupSurveys() {
        return signupSurveys;
    }

    public void setSignupSurveys(ArrayList<SignupSurveyModel> signupSurveys) {
        this.signupSurveys = signupSurveys;
    }

    public static final Creator<SignupSurveyListResponseModel> CREATOR = new Creator<SignupSurveyListResponseModel>() {
        @Override
        public SignupSurveyListResponseModel createFromParcel(Parcel in) {
            return new SignupSurveyListResponseModel(in);
        }

        @Override
        public SignupSurveyListResponseModel[] newArray(int size) {
            return new SignupSurveyListResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(signupSurveys);
    }
}
