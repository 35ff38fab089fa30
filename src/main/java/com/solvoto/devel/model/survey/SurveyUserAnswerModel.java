/*
 * Carries one user's answer to one survey question (ids, a number, a skipped flag, free text, the
 * answering user and an attachment) across Android component boundaries as a Parcel. The private
 * constructor, used by CREATOR, reads back exactly the sequence writeToParcel writes: three ints,
 * a boolean coded as an int, a string, then two nested Parcelables. Adding or reordering a field
 * means changing both methods together, or every later value is read from the wrong position.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.session.UserSummaryModel;

public class SurveyUserAnswerModel implements Parcelable {
    private int questionId;
    private int answerChoiceId;
    private int numberValue;
    private boolean skipped;
    private String text;
    private UserSummaryModel user;
    private AttachmentModel attachment;

    public SurveyUserAnswerModel() {
    }

    /**
     * Order here mirrors writeToParcel one to one. For example, swapping answerChoiceId and
     * numberValue in only one of the two methods would silently exchange their values.
     */
    private SurveyUserAnswerModel(Parcel in) {
        questionId = in.readInt();
        answerChoiceId = in.readInt();
        numberValue = in.readInt();
        // Stored as 1 or 0, and any nonzero value reads back as true.
        skipped = in.readInt() != 0;
        text = in.readString();
        // readParcelable reads the class name that writeParcelable stored and resolves it with
        // this class loader. A null user or attachment written on the other side comes back as
        // null.
        user = in.readParcelable(UserSummaryModel.class.getClassLoader());
        attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getAnswerChoiceId() {
        return answerChoiceId;
    }

    public void setAnswerChoiceId(int answerChoiceId) {
        this.answerChoiceId = answerChoiceId;
    }

    public int getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(int numberValue) {
        this.numberValue = numberValue;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public UserSummaryModel getUser() {
        return user;
    }

    public void setUser(UserSummaryModel user) {
        this.user = user;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentModel attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeInt(answerChoiceId);
        dest.writeInt(numberValue);
        dest.writeInt(skipped ? 1 : 0);
        dest.writeString(text);
        // Both nested models are passed the same flags this object was written with.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<SurveyUserAnswerModel> CREATOR = new Creator<SurveyUserAnswerModel>() {
        @Override
        public SurveyUserAnswerModel createFromParcel(Parcel in) {
            return new SurveyUserAnswerModel(in);
        }

        @Override
        public SurveyUserAnswerModel[] newArray(int size) {
            return new SurveyUserAnswerModel[size];
        }
    };
}
