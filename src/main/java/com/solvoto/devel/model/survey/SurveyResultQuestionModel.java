/*
 * Holds the results for one survey question: its id, two counts, a single user answer, and the
 * aggregate tallies as a list. The fields are flattened in a fixed order (three ints, the nested
 * user answer, then the aggregate list), and the private constructor reads them back in exactly
 * that order.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyResultQuestionModel implements Parcelable {

    private int questionId;
    private int count;
    private int skippedCount;
    private SurveyUserAnswerModel userAnswer;
    private List<SurveyResultAggregateAnswerModel> aggregateAnswers;

    public SurveyResultQuestionModel() {
    }

    private SurveyResultQuestionModel(Parcel in) {
        // The three ints are untagged, so questionId, count and skippedCount must be read in the
        // order they are written. Reading them out of order would mix up the values without
        // raising any error.
        this.questionId = in.readInt();
        this.count = in.readInt();
        this.skippedCount = in.readInt();
        // A userAnswer written as null by writeParcelable reads back as null, so a question with
        // no user answer stays without one after the round trip.
        this.userAnswer = in.readParcelable(SurveyUserAnswerModel.class.getClassLoader());
        this.aggregateAnswers = new ArrayList<>();
        // The aggregate list is created fresh and filled in the order it was written, with element
        // types resolved through SurveyResultAggregateAnswerModel's class loader.
        in.readList(aggregateAnswers, SurveyResultAggregateAnswerModel.class.getClassLoader());
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(final int questionId) {
        this.questionId = questionId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(final int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public SurveyUserAnswerModel getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(final SurveyUserAnswerModel userAnswer) {
        this.userAnswer = userAnswer;
    }

    public List<SurveyResultAggregateAnswerModel> getAggregateAnswers() {
        return aggregateAnswers;
    }

    public void setAggregateAnswers(final List<SurveyResultAggregateAnswerModel> aggregateAnswers) {
        this.aggregateAnswers = aggregateAnswers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(questionId);
        dest.writeInt(count);
        dest.writeInt(skippedCount);
        dest.writeParcelable(userAnswer, flags);
        dest.writeList(aggregateAnswers);
    }

    public static final Parcelable.Creator<SurveyResultQuestionModel> CREATOR = new Parcelable.Creator<SurveyResultQuestionModel>() {
        public SurveyResultQuestionModel createFromParcel(Parcel in) {
            return new SurveyResultQuestionModel(in);
        }

        public SurveyResultQuestionModel[] newArray(int size) {
            return new SurveyResultQuestionModel[size];
        }
    };
}
