/*
 * Holds a list of survey answers and a hasMore flag, and carries them between Android components
 * as a Parcel. writeToParcel and the private Parcel constructor, reached through CREATOR, must
 * write and read the same fields in the same order: the flag as an int, then the answer list.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyResultUserAnswerListModel implements Parcelable {
    private boolean hasMore;
    private List<SurveyUserAnswerModel> userAnswers;

    public SurveyResultUserAnswerListModel() {
    }

    private SurveyResultUserAnswerListModel(Parcel in) {
        // Any nonzero int reads back as true, and writeToParcel only ever writes 1 or 0.
        hasMore = in.readInt() != 0;
        // The field gets a fresh list before readList fills it in place, so it is never null after
        // unparceling.
        userAnswers = new ArrayList<SurveyUserAnswerModel>();
        in.readList(userAnswers, SurveyUserAnswerModel.class.getClassLoader());
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<SurveyUserAnswerModel> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<SurveyUserAnswerModel> userAnswers) {
        this.userAnswers = userAnswers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore ? 1 : 0);
        // readList in the constructor relies on the class name writeList stores with each
        // Parcelable element.
        dest.writeList(userAnswers);
    }

    public static final Creator<SurveyResultUserAnswerListModel> CREATOR = new Creator<SurveyResultUserAnswerListModel>() {
        @Override
        public SurveyResultUserAnswerListModel createFromParcel(Parcel in) {
            return new SurveyResultUserAnswerListModel(in);
        }

        @Override
        public SurveyResultUserAnswerListModel[] newArray(int size) {
            return new SurveyResultUserAnswerListModel[size];
        }
    };
}
