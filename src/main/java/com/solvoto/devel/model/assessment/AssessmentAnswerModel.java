/*
 * Holds one answer choice and sends it through a Parcel as an int id followed by a string text.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a multiple choice question: its id and its text.
 */
public class AssessmentAnswerModel implements Parcelable {

    private int id;
    private String text;

    public AssessmentAnswerModel() {
    }

    /**
     * Reads in the same order writeToParcel writes; swapping the two calls on either side would
     * read the text as the id.
     */
    protected AssessmentAnswerModel(Parcel in) {
        id = in.readInt();
        text = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
    }

    /**
     * Android finds this static CREATOR by name when it unparcels an answer or builds a typed
     * array of them.
     */
    public static final Creator<AssessmentAnswerModel> CREATOR = new Creator<AssessmentAnswerModel>() {
        @Override
        public AssessmentAnswerModel createFromParcel(Parcel in) {
            return new AssessmentAnswerModel(in);
        }

        @Override
        public AssessmentAnswerModel[] newArray(int size) {
            return new AssessmentAnswerModel[size];
        }
    };
}
