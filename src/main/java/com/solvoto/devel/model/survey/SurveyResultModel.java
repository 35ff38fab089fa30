/*
 * Holds a survey's results as a list of per-question result entries, carried through a Parcel by
 * writeList and rebuilt by readList into a new ArrayList.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyResultModel implements Parcelable {

    private List<SurveyResultQuestionModel> questions;

    public SurveyResultModel() {
    }

    private SurveyResultModel(Parcel in) {
        this.questions = new ArrayList<>();
        // Each element's type is read from the stream and resolved with
        // SurveyResultQuestionModel's class loader. Entries keep the order they were written in,
        // and an empty source gives an empty, non-null list.
        in.readList(questions, SurveyResultQuestionModel.class.getClassLoader());
    }

    public List<SurveyResultQuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(final List<SurveyResultQuestionModel> questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(questions);
    }

    public static final Parcelable.Creator<SurveyResultModel> CREATOR = new Parcelable.Creator<SurveyResultModel>() {
        public SurveyResultModel createFromParcel(Parcel in) {
            return new SurveyResultModel(in);
        }

        public SurveyResultModel[] newArray(int size) {
            return new SurveyResultModel[size];
        }
    };
}
