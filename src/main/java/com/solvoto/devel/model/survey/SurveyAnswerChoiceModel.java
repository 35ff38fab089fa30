/*
 * Parcelable answer choice: writeToParcel writes the id and then the text, and the private Parcel
 * constructor reads them back in that order, so only CREATOR can rebuild one from a parcel;
 * setters let callers build choices directly.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a multiple choice survey question: its id, which answers refer to as
 * answerChoiceId, and its text.
 */
public class SurveyAnswerChoiceModel implements Parcelable {

    /**
     * 0 on a new instance, so a choice that has not been given an id looks like a choice with id 0
     * to any code that matches answerChoiceId against it.
     */
    private int id;
    private String text;

    public SurveyAnswerChoiceModel() {
    }

    private SurveyAnswerChoiceModel(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<SurveyAnswerChoiceModel> CREATOR = new Parcelable.Creator<SurveyAnswerChoiceModel>() {
        public SurveyAnswerChoiceModel createFromParcel(Parcel in) {
            return new SurveyAnswerChoiceModel(in);
        }

        public SurveyAnswerChoiceModel[] newArray(int size) {
            return new SurveyAnswerChoiceModel[size];
        }
    };
}
