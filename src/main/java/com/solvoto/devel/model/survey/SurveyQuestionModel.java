/*
 * Describes one survey question: its id and text, whether an answer is required, the kind of
 * answer it expects, an optional video attachment and the choices offered. The answer type is
 * written as a nested Parcelable, so the stream carries SurveyAnswerTypeEnum's ordinal rather than
 * its id. The Parcel constructor reads the fields back in the same order that writeToParcel writes
 * them.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionModel implements Parcelable {

    private int id;
    private String text;
    private boolean required;
    private SurveyAnswerTypeEnum answerType;
    private AttachmentModel video;
    private List<SurveyAnswerChoiceModel> answerChoices;

    public SurveyQuestionModel() {
    }

    private SurveyQuestionModel(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        // Required is sent as 1 or 0, and any non-zero int reads as true.
        this.required = in.readInt() != 0;
        // Delegates to SurveyAnswerTypeEnum.CREATOR, which indexes values() by ordinal; for
        // example, TEXT is written as 2 and reads back as TEXT.
        this.answerType = in.readParcelable(SurveyAnswerTypeEnum.class.getClassLoader());
        this.video = in.readParcelable(AttachmentModel.class.getClassLoader());
        this.answerChoices = new ArrayList<>();
        // Choices go into a fresh list in the order they were written, and each element's type is
        // looked up through SurveyAnswerChoiceModel's class loader.
        in.readList(answerChoices, SurveyAnswerChoiceModel.class.getClassLoader());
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

    public boolean isRequired() {
        return required;
    }

    public void setRequired(final boolean required) {
        this.required = required;
    }

    public SurveyAnswerTypeEnum getAnswerType() {
        return answerType;
    }

    public void setAnswerType(final SurveyAnswerTypeEnum answerType) {
        this.answerType = answerType;
    }

    public AttachmentModel getVideo() {
        return video;
    }

    public void setVideo(final AttachmentModel video) {
        this.video = video;
    }

    public List<SurveyAnswerChoiceModel> getAnswerChoices() {
        return answerChoices;
    }

    public void setAnswerChoices(final List<SurveyAnswerChoiceModel> answerChoices) {
        this.answerChoices = answerChoices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeInt(required ? 1 : 0);
        dest.writeParcelable(answerType, flags);
        dest.writeParcelable(video, flags);
        // The list comes last, so the reader fills it only after every single-value field has been
        // read.
        dest.writeList(answerChoices);
    }

    public static final Parcelable.Creator<SurveyQuestionModel> CREATOR = new Parcelable.Creator<SurveyQuestionModel>() {
        public SurveyQuestionModel createFromParcel(Parcel in) {
            return new SurveyQuestionModel(in);
        }

        public SurveyQuestionModel[] newArray(int size) {
            return new SurveyQuestionModel[size];
        }
    };
}
