/*
 * Describes one answer to one survey question and flattens it to and from a Parcel. Nothing here
 * checks which fields matter: one instance holds a choice id, a number, free text and an
 * attachment side by side, along with the skipped flag and the answering user. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: three ints, the
 * skipped flag as an int, the text, then the two nested Parcelables.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.session.UserSummaryModel;

public class SurveyAnswerModel implements Parcelable {

    private int questionId;
    private int answerChoiceId;
    private int numberValue;
    private boolean skipped;
    private String text;
    private AttachmentModel attachment;
    private UserSummaryModel user;

    public SurveyAnswerModel() {
    }

    /**
     * Each read takes the next value in the stream. A field added here must be written at the same
     * position in writeToParcel, or every later field is read misaligned.
     */
    private SurveyAnswerModel(Parcel in) {
        this.questionId = in.readInt();
        this.answerChoiceId = in.readInt();
        this.numberValue = in.readInt();
        this.skipped = in.readInt() != 0;
        // readString returns null when null was written, so a missing text comes through the round
        // trip as null.
        this.text = in.readString();
        this.attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
        this.user = in.readParcelable(UserSummaryModel.class.getClassLoader());
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(final int questionId) {
        this.questionId = questionId;
    }

    public int getAnswerChoiceId() {
        return answerChoiceId;
    }

    public void setAnswerChoiceId(final int answerChoiceId) {
        this.answerChoiceId = answerChoiceId;
    }

    public int getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(final int numberValue) {
        this.numberValue = numberValue;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(final boolean skipped) {
        this.skipped = skipped;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public void setAttachment(final AttachmentModel attachment) {
        this.attachment = attachment;
    }

    public UserSummaryModel getUser() {
        return user;
    }

    public void setUser(final UserSummaryModel user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(questionId);
        dest.writeInt(answerChoiceId);
        dest.writeInt(numberValue);
        // Skipped is written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(skipped ? 1 : 0);
        dest.writeString(text);
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<SurveyAnswerModel> CREATOR = new Parcelable.Creator<SurveyAnswerModel>() {
        public SurveyAnswerModel createFromParcel(Parcel in) {
            return new SurveyAnswerModel(in);
        }

        public SurveyAnswerModel[] newArray(int size) {
            return new SurveyAnswerModel[size];
        }
    };
}
