/*
 * Carries a survey's active flag and its question list through an Android Parcel. The flag travels
 * as an int and the questions as a typed list. Reading rebuilds each question with
 * SignupSurveyQuestionModel.CREATOR.
 */
package com.solvoto.devel.model.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signup survey of a site: whether it is active and its questions. It is passed to
 * SignUpSurveyHomeActivity in the intent.
 */
public class SignupSurveyModel implements Parcelable {
    private boolean active;
    private List<SignupSurveyQuestionModel> questions;

    public SignupSurveyModel() {
    }

    protected SignupSurveyModel(Parcel in) {
        // Any non-zero int reads as true; writeToParcel only writes 1 for true and 0 for false.
        active = in.readInt() != 0;
        // readTypedList fills the list it is given, so a fresh list is made first. questions is
        // therefore never null after unparceling.
        questions = new ArrayList<>();
        in.readTypedList(questions, SignupSurveyQuestionModel.CREATOR);
    }

    public boolean isActive() {
        return active;
    }

    public List<SignupSurveyQuestionModel> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(active ? 1 : 0);
        // Writes a count followed by each question. The constructor must read the list back with
        // the same element CREATOR.
        dest.writeTypedList(questions);
    }

    public static final Creator<SignupSurveyModel> CREATOR = new Creator<SignupSurveyModel>() {
        @Override
        public SignupSurveyModel createFromParcel(Parcel in) {
            return new SignupSurveyModel(in);
        }

        @Override
        public SignupSurveyModel[] newArray(int size) {
            return new SignupSurveyModel[size];
        }
    };
}
