/*
 * Holds one signup survey question, with its ordering value, title, help text and answer list, and
 * flattens them into a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: id, sortOrder, title, help, then answers. Because id and sortOrder are both ints,
 * swapping their reads would raise no error but would silently exchange the two values.
 */
package com.solvoto.devel.model.launcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SignupSurveyQuestionModel implements Parcelable {

    private int id;
    private int sortOrder;
    private String title;
    private String help;
    private List<SignupSurveyAnswerModel> answers;

    public SignupSurveyQuestionModel() {

    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. The answers list is created first
     * because readTypedList only fills a list it is given, so an unparceled question always has a
     * non-null answers list.
     */
    protected SignupSurveyQuestionModel(Parcel in) {
        id = in.readInt();
        sortOrder = in.readInt();
        title = in.readString();
        help = in.readString();
        answers = new ArrayList<>();
        in.readTypedList(answers, SignupSurveyAnswerModel.CREATOR);
    }

    /**
     * Stores the caller's answers list as is, so later changes to that list show through
     * getAnswers.
     */
    public SignupSurveyQuestionModel(int id, int sortOrder, String title, String help, List<SignupSurveyAnswerModel> answers) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.title = title;
        this.help = help;
        this.answers = answers;
    }

    public int getId() {
        return id;
    }

    public List<SignupSurveyAnswerModel> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SignupSurveyAnswerModel> answers) {
        this.answers = answers;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public static final Creator<SignupSurveyQuestionModel> CREATOR = new Creator<SignupSurveyQuestionModel>() {
        @Override
        public SignupSurveyQuestionModel createFromParcel(Parcel in) {
            return new SignupSurveyQuestionModel(in);
        }

        @Override
        public SignupSurveyQuestionModel[] newArray(int size) {
            return new SignupSurveyQuestionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sortOrder);
        dest.writeString(title);
        dest.writeString(help);
        dest.writeTypedList(answers);
    }
}
