/*
 * Holds one survey answer choice, an id and a title, and parcels it as an int followed by a
 * string.
 */
package com.solvoto.devel.model.launcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer choice of a signup survey question. The question's spinner shows toString(), the
 * title.
 */
public class SignupSurveyAnswerModel implements Parcelable {
    private int id;
    private String title;

    public SignupSurveyAnswerModel() {
    }

    /**
     * Reads the int id and then the title. Swapping these would misread the stream, because
     * writeToParcel writes them in that order.
     */
    protected SignupSurveyAnswerModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The title is returned unchanged, so a null title gives null rather than an empty string.
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static final Creator<SignupSurveyAnswerModel> CREATOR = new Creator<SignupSurveyAnswerModel>() {
        @Override
        public SignupSurveyAnswerModel createFromParcel(Parcel in) {
            return new SignupSurveyAnswerModel(in);
        }

        @Override
        public SignupSurveyAnswerModel[] newArray(int size) {
            return new SignupSurveyAnswerModel[size];
        }
    };
}
