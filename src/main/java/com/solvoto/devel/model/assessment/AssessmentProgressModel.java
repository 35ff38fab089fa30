/*
 * Holds one user's progress on an assessment and lets it cross an Android Parcel: exam and
 * certification states, video minutes viewed, score, expiry, the given and correct answers, and
 * certificate details. The getters and setters store and return the fields without any checks. A
 * Parcel is read by position, so writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order: three ints, a float, a long, a string, the two state enums,
 * then the two lists. The CREATOR calls that constructor.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AssessmentProgressModel implements Parcelable {

    //region - Properties
    private int assessmentId;
    /**
     * Parcelled through the enum's ordinal, not its numeric id.
     */
    private ExamStateEnum examState;
    private CertificationStateEnum certificationState;
    private int videoMinutesViewed;
    private float score;
    private long expirationDate;
    private List<AssessmentUserAnswerModel> answers;
    /**
     * Parcelled with the generic writeList and readList rather than as a typed list.
     */
    private List<Integer> correctAnswers;
    private String certificateUrl;
    private int certificateMediaId;
    //endregion - Properties

    //region - Constructors
    public AssessmentProgressModel() {
    }
    //endregion - Constructors

    //region - Getters/Setters
    public int getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(int assessmentId) {
        this.assessmentId = assessmentId;
    }

    public ExamStateEnum getExamState() {
        return examState;
    }

    public void setExamState(ExamStateEnum examState) {
        this.examState = examState;
    }

    public CertificationStateEnum getCertificationState() {
        return certificationState;
    }

    public void setCertificationState(CertificationStateEnum certificationState) {
        this.certificationState = certificationState;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public int getVideoMinutesViewed() {
        return videoMinutesViewed;
    }

    public void setVideoMinutesViewed(int videoMinutesViewed) {
        this.videoMinutesViewed = videoMinutesViewed;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public List<AssessmentUserAnswerModel> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AssessmentUserAnswerModel> answers) {
        this.answers = answers;
    }

    public List<Integer> getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(List<Integer> correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public int getCertificateMediaId() {
        return certificateMediaId;
    }

    public void setCertificateMediaId(int certificateMediaId) {
        this.certificateMediaId = certificateMediaId;
    }
    //endregion - Getters/Setters

    //region - Parcelable
    private AssessmentProgressModel(Parcel in) {
        // The read order here is assessmentId, certificateMediaId, videoMinutesViewed, which
        // differs from the field declarations but matches writeToParcel. A new field must go at
        // the same position in both methods, or every later value is misread.
        this.assessmentId = in.readInt();
        this.certificateMediaId = in.readInt();
        this.videoMinutesViewed = in.readInt();
        this.score = in.readFloat();
        this.expirationDate = in.readLong();
        this.certificateUrl = in.readString();
        // writeParcelable records the class name before the enum's ordinal, so readParcelable
        // needs a class loader to find the CREATOR. A state written as null reads back as null.
        this.examState = in.readParcelable(ExamStateEnum.class.getClassLoader());
        this.certificationState = in.readParcelable(CertificationStateEnum.class.getClassLoader());

        // The list is allocated first because readTypedList appends into an existing list,
        // rebuilding each element with AssessmentUserAnswerModel.CREATOR.
        this.answers = new ArrayList<AssessmentUserAnswerModel>();
        in.readTypedList(this.answers, AssessmentUserAnswerModel.CREATOR);

        this.correctAnswers = new ArrayList<Integer>();
        // A null class loader is enough here because writeList tags each Integer with its type,
        // and no loader is needed to restore it.
        in.readList(this.correctAnswers, null);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.assessmentId);
        dest.writeInt(this.certificateMediaId);
        dest.writeInt(this.videoMinutesViewed);
        dest.writeFloat(this.score);
        dest.writeLong(this.expirationDate);
        dest.writeString(this.certificateUrl);
        // The enums are written after the string and before both lists, which is the slot the
        // constructor reads them from.
        dest.writeParcelable(this.examState, flags);
        dest.writeParcelable(this.certificationState, flags);
        // The two lists go last, the typed answers first and then correctAnswers, mirroring the
        // constructor's read order.
        dest.writeTypedList(this.answers);
        dest.writeList(this.correctAnswers);
    }

    public static final Parcelable.Creator<AssessmentProgressModel> CREATOR = new Parcelable.Creator<AssessmentProgressModel>() {

        public AssessmentProgressModel createFromParcel(Parcel parcel) {
            return new AssessmentProgressModel(parcel);
        }

        public AssessmentProgressModel[] newArray(int size) {
            return new AssessmentProgressModel[size];
        }
    };
    //endregion - Parcelable
}
