package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

/**
 * The user's answer to one question, kept in question order in AssessmentProgressModel. Which
 * part is set depends on the answer type: id is the chosen AssessmentAnswerModel id (0 when none),
 * textAnswer the written answer, attachment the recorded video.
 */
public class AssessmentUserAnswerModel implements Parcelable {

    private int id;
    private String textAnswer;
    private AttachmentModel attachment;

    public AssessmentUserAnswerModel() {
    }

    protected AssessmentUserAnswerModel(Parcel in) {
        id = in.readInt();
        textAnswer = in.readString();
        attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(textAnswer);
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<AssessmentUserAnswerModel> CREATOR = new Creator<AssessmentUserAnswerModel>() {
        @Override
        public AssessmentUserAnswerModel createFromParcel(Parcel in) {
            return new AssessmentUserAnswerModel(in);
        }

        @Override
        public AssessmentUserAnswerModel[] newArray(int size) {
            return new AssessmentUserAnswerModel[size];
        }
    };
}
