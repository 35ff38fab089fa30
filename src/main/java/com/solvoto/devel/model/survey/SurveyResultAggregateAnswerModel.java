/*
 * Holds one row of a question's aggregate results: an answer choice id, a count and a number
 * value. These three ints travel through a Parcel in that order.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyResultAggregateAnswerModel implements Parcelable {

    private int answerChoiceId;
    private int count;
    private int numberValue;

    public SurveyResultAggregateAnswerModel() {
    }

    /**
     * The three ints carry no tags in the stream, so their order here must match writeToParcel
     * exactly. If count and numberValue were swapped, the code would still compile but the values
     * would be exchanged: count 5 and numberValue 3 would arrive as count 3 and numberValue 5.
     */
    private SurveyResultAggregateAnswerModel(Parcel in) {
        this.answerChoiceId = in.readInt();
        this.count = in.readInt();
        this.numberValue = in.readInt();
    }

    public int getAnswerChoiceId() {
        return answerChoiceId;
    }

    public void setAnswerChoiceId(final int answerChoiceId) {
        this.answerChoiceId = answerChoiceId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(final int numberValue) {
        this.numberValue = numberValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(answerChoiceId);
        dest.writeInt(count);
        dest.writeInt(numberValue);
    }

    public static final Parcelable.Creator<SurveyResultAggregateAnswerModel> CREATOR = new Parcelable.Creator<SurveyResultAggregateAnswerModel>() {
        public SurveyResultAggregateAnswerModel createFromParcel(Parcel in) {
            return new SurveyResultAggregateAnswerModel(in);
        }

        public SurveyResultAggregateAnswerModel[] newArray(int size) {
            return new SurveyResultAggregateAnswerModel[size];
        }
    };
}
