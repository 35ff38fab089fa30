/*
 * Describes one assessment question and makes it Parcelable: its id, text, answer type, optional
 * video and image attachments, and its answer options. For an object built with the public
 * constructor, the answers list starts empty, so getAnswers returns a list unless setAnswers
 * stored null. writeToParcel writes the fields in the order id, text, answer type, video, answers,
 * image. The private Parcel constructor reads them back in that same order, and the CREATOR calls
 * it.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

import java.util.ArrayList;
import java.util.List;

public class AssessmentQuestionModel implements Parcelable {

    //region - Properties
    private int id;
    private String text;
    private AssessmentAnswerTypeEnum answerType;
    private AttachmentModel video;
    private AttachmentModel image;
    /**
     * Initialised so that a question made by the default constructor holds an empty, mutable list
     * instead of null.
     */
    private List<AssessmentAnswerModel> answers = new ArrayList<>();
    //endregion - Properties

    //region - Constructors
    public AssessmentQuestionModel() {
    }
    //endregion - Constructors

    //region - Getters/Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AssessmentAnswerTypeEnum getAnswerType() {
        return answerType;
    }

    public void setAnswerType(AssessmentAnswerTypeEnum answerType) {
        this.answerType = answerType;
    }

    public AttachmentModel getVideo() {
        return video;
    }

    public void setVideo(AttachmentModel video) {
        this.video = video;
    }

    public List<AssessmentAnswerModel> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AssessmentAnswerModel> answers) {
        this.answers = answers;
    }

    public AttachmentModel getImage() {
        return image;
    }

    public void setImage(AttachmentModel image) {
        this.image = image;
    }
    //endregion - Getters/Setters

    //region - Parcelable
    private AssessmentQuestionModel(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        // answerType and video come from readParcelable, which returns null when null was written,
        // so both can be null after a round trip.
        this.answerType = in.readParcelable(AssessmentAnswerTypeEnum.class.getClassLoader());
        this.video = in.readParcelable(AttachmentModel.class.getClassLoader());

        // A new list replaces the one from the field initialiser, and readTypedList appends each
        // answer into it using AssessmentAnswerModel.CREATOR.
        this.answers = new ArrayList<AssessmentAnswerModel>();
        in.readTypedList(this.answers, AssessmentAnswerModel.CREATOR);

        // image is read after the answers because writeToParcel writes it after them. Moving
        // either line on its own would misalign this read.
        this.image = in.readParcelable(AttachmentModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.text);
        dest.writeParcelable(this.answerType, flags);
        dest.writeParcelable(this.video, flags);
        // This is the only list in the Parcel, and it sits between video and image.
        dest.writeTypedList(this.answers);
        dest.writeParcelable(this.image, flags);
    }

    public static final Parcelable.Creator<AssessmentQuestionModel> CREATOR = new Parcelable.Creator<AssessmentQuestionModel>() {

        public AssessmentQuestionModel createFromParcel(Parcel parcel) {
            return new AssessmentQuestionModel(parcel);
        }

        public AssessmentQuestionModel[] newArray(int size) {
            return new AssessmentQuestionModel[size];
        }
    };
    //endregion - Parcelable

}
