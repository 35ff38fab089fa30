/*
 * Parcelable progress record: writeToParcel writes the survey id, the submitted flag and the
 * answers, and the private constructor reads them back in that order. Only getters are exposed, so
 * within this class the fields are set only by the Parcel constructor.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's progress on one survey: the survey id, whether it was submitted and the
 * answers given so far.
 */
public class SurveyProgressModel implements Parcelable {

    private int surveyId;
    private boolean submitted;
    private List<SurveyAnswerModel> answers;

    public SurveyProgressModel() {
    }

    /**
     * Reads surveyId, submitted and answers in writeToParcel's order.
     */
    private SurveyProgressModel(Parcel in) {
        this.surveyId = in.readInt();
        // submitted travels as an int, 1 for true and 0 for false.
        this.submitted = in.readInt() != 0;
        this.answers = new ArrayList<>();
        // writeList tags each answer with its type, unlike writeTypedList, so readList needs
        // SurveyAnswerModel's class loader to find the right creator; answers is a fresh list and
        // is therefore non-null after reading.
        in.readList(answers, SurveyAnswerModel.class.getClassLoader());
    }

    public int getSurveyId() {
        return surveyId;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public List<SurveyAnswerModel> getAnswers() {
        return answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(surveyId);
        dest.writeInt(submitted ? 1 : 0);
        dest.writeList(answers);
    }

    public static final Parcelable.Creator<SurveyProgressModel> CREATOR = new Parcelable.Creator<SurveyProgressModel>() {
        public SurveyProgressModel createFromParcel(Parcel in) {
            return new SurveyProgressModel(in);
        }

        public SurveyProgressModel[] newArray(int size) {
            return new SurveyProgressModel[size];
        }
    };
}
