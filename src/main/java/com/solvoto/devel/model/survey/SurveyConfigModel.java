/*
 * Describes a survey's setup: its id, title and closing text, three behaviour flags, its state and
 * its ordered questions. Each getter and setter touches only its own field. writeToParcel writes
 * an int, two strings, three flag ints, the state as a nested Parcelable and then the question
 * list, and the private constructor reads them back in that same order.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveyConfigModel implements Parcelable {

    private int id;
    private String title;
    private String completionText;
    private boolean recordAnonymously;
    private boolean allowRetake;
    private boolean allowResultsToBeViewed;
    private SurveyStateEnum state;
    private List<SurveyQuestionModel> questions;

    public SurveyConfigModel() {
    }

    private SurveyConfigModel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.completionText = in.readString();
        // The three flags arrive as plain ints in the order they were written. Swapping two reads
        // here would silently exchange their values, because nothing in the stream tells them
        // apart.
        this.recordAnonymously = in.readInt() != 0;
        this.allowRetake = in.readInt() != 0;
        this.allowResultsToBeViewed = in.readInt() != 0;
        // A state written as null by writeParcelable comes back as null here.
        this.state = in.readParcelable(SurveyStateEnum.class.getClassLoader());
        this.questions = new ArrayList<>();
        // readList fills the new list and uses SurveyQuestionModel's class loader to resolve each
        // element's recorded type, so the questions keep the order they were written in.
        in.readList(questions, SurveyQuestionModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getCompletionText() {
        return completionText;
    }

    public void setCompletionText(final String completionText) {
        this.completionText = completionText;
    }

    public boolean isRecordAnonymously() {
        return recordAnonymously;
    }

    public void setRecordAnonymously(final boolean recordAnonymously) {
        this.recordAnonymously = recordAnonymously;
    }

    public boolean isAllowRetake() {
        return allowRetake;
    }

    public void setAllowRetake(final boolean allowRetake) {
        this.allowRetake = allowRetake;
    }

    public boolean isAllowResultsToBeViewed() {
        return allowResultsToBeViewed;
    }

    public void setAllowResultsToBeViewed(final boolean allowResultsToBeViewed) {
        this.allowResultsToBeViewed = allowResultsToBeViewed;
    }

    public SurveyStateEnum getState() {
        return state;
    }

    public void setState(final SurveyStateEnum state) {
        this.state = state;
    }

    public List<SurveyQuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(final List<SurveyQuestionModel> questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(completionText);
        dest.writeInt(recordAnonymously ? 1 : 0);
        dest.writeInt(allowRetake ? 1 : 0);
        dest.writeInt(allowResultsToBeViewed ? 1 : 0);
        dest.writeParcelable(state, flags);
        // writeList tags each element with its type, so the reader can rebuild elements through
        // their own creators.
        dest.writeList(questions);
    }

    public static final Parcelable.Creator<SurveyConfigModel> CREATOR = new Parcelable.Creator<SurveyConfigModel>() {
        public SurveyConfigModel createFromParcel(Parcel in) {
            return new SurveyConfigModel(in);
        }

        public SurveyConfigModel[] newArray(int size) {
            return new SurveyConfigModel[size];
        }
    };
}
