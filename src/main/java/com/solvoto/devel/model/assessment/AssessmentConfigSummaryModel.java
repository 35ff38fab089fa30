/*
 * Describes an assessment configuration: numeric settings such as passing score and required video
 * minutes, text for the title, description, completion and certification, three flags, target user
 * segment ids and the question list. Apart from getters and setters, its one behaviour is
 * Parcelable support, where writeToParcel and the protected parcel constructor handle the fields
 * in exactly the same order. The constructor is protected so a subclass can read these fields
 * first and then its own from the same parcel.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AssessmentConfigSummaryModel implements Parcelable {

	/**
	 * Stays 0 when the object is built with the no-argument constructor and never set.
	 */
	private int id;
	
	private int assessmentTypeId;
	private int assessmentStateId;
	private int videoMinutesRequired;
	private int minimumPassingScore;
	private int completedAssessmentValidDuration;
	
	private String title;
	private String description;
	private String completionText;
	private String certificationName;
	private String certificationIssuerName;
	
	private boolean distributeToEveryone;
	private boolean hasCertificate;
	private boolean allowRetake;
	
	private List<String> userSegmentIds;
	private List<AssessmentQuestionModel> questions;

	public AssessmentConfigSummaryModel() {}

    /**
     * Each read must match the write at the same position in writeToParcel; a new field has to be
     * added at the same point in both methods, and any subclass reading after super(in) relies on
     * this layout ending where writeToParcel ends.
     */
    protected AssessmentConfigSummaryModel(Parcel in) {
        id = in.readInt();
        assessmentTypeId = in.readInt();
        assessmentStateId = in.readInt();
        videoMinutesRequired = in.readInt();
        minimumPassingScore = in.readInt();
        completedAssessmentValidDuration = in.readInt();
        title = in.readString();
        description = in.readString();
        completionText = in.readString();
        certificationName = in.readString();
        certificationIssuerName = in.readString();
        // Booleans travel as ints: writeToParcel stores 1 or 0, and any non-zero value reads back
        // as true.
        distributeToEveryone = (in.readInt() != 0);
        hasCertificate = (in.readInt() != 0);
        allowRetake = (in.readInt() != 0);
        // Both lists are created here because readStringList and readTypedList fill a list passed
        // in rather than returning one.
        userSegmentIds = new ArrayList<String>();
        in.readStringList(userSegmentIds);
        questions = new ArrayList<AssessmentQuestionModel>();
        // Questions are read with AssessmentQuestionModel.CREATOR to match writeTypedList, which
        // writes no class name per element.
        in.readTypedList(questions, AssessmentQuestionModel.CREATOR);
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAssessmentTypeId() {
		return assessmentTypeId;
	}

	public void setAssessmentTypeId(int assessmentTypeId) {
		this.assessmentTypeId = assessmentTypeId;
	}

	public int getAssessmentStateId() {
		return assessmentStateId;
	}

	public void setAssessmentStateId(int assessmentStateId) {
		this.assessmentStateId = assessmentStateId;
	}

	public int getVideoMinutesRequired() {
		return videoMinutesRequired;
	}

	public void setVideoMinutesRequired(int videoMinutesRequired) {
		this.videoMinutesRequired = videoMinutesRequired;
	}

	public int getMinimumPassingScore() {
		return minimumPassingScore;
	}

	public void setMinimumPassingScore(int minimumPassingScore) {
		this.minimumPassingScore = minimumPassingScore;
	}

	public int getCompletedAssessmentValidDuration() {
		return completedAssessmentValidDuration;
	}

	public void setCompletedAssessmentValidDuration(int completedAssessmentValidDuration) {
		this.completedAssessmentValidDuration = completedAssessmentValidDuration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCompletionText() {
		return completionText;
	}

	public void setCompletionText(String completionText) {
		this.completionText = completionText;
	}

	public String getCertificationName() {
		return certificationName;
	}

	public void setCertificationName(String certificationName) {
		this.certificationName = certificationName;
	}

	public String getCertificationIssuerName() {
		return certificationIssuerName;
	}

	public void setCertificationIssuerName(String certificationIssuerName) {
		this.certificationIssuerName = certificationIssuerName;
	}

	public boolean isDistributeToEveryone() {
		return distributeToEveryone;
	}

	public void setDistributeToEveryone(boolean distributeToEveryone) {
		this.distributeToEveryone = distributeToEveryone;
	}

	public boolean isHasCertificate() {
		return hasCertificate;
	}

	public void setHasCertificate(boolean hasCertificate) {
		this.hasCertificate = hasCertificate;
	}

	public boolean isAllowRetake() {
		return allowRetake;
	}

	public void setAllowRetake(boolean allowRetake) {
		this.allowRetake = allowRetake;
	}

	public List<String> getUserSegmentIds() {
		return userSegmentIds;
	}

	public void setUserSegmentIds(List<String> userSegmentIds) {
		this.userSegmentIds = userSegmentIds;
	}

	public List<AssessmentQuestionModel> getQuestions() {
		return questions;
	}

	public void setQuestions(List<AssessmentQuestionModel> questions) {
		this.questions = questions;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six int settings come first: id, then type, state, video minutes, passing score and
        // valid duration.
        dest.writeInt(id);
        dest.writeInt(assessmentTypeId);
        dest.writeInt(assessmentStateId);
        dest.writeInt(videoMinutesRequired);
        dest.writeInt(minimumPassingScore);
        dest.writeInt(completedAssessmentValidDuration);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completionText);
        dest.writeString(certificationName);
        dest.writeString(certificationIssuerName);
        // true becomes 1 and false 0, which the constructor turns back with != 0.
        dest.writeInt(distributeToEveryone ? 1 : 0);
        dest.writeInt(hasCertificate ? 1 : 0);
        dest.writeInt(allowRetake ? 1 : 0);
        // The two lists come last, strings before questions, the order in which the constructor
        // reads them.
        dest.writeStringList(userSegmentIds);
        dest.writeTypedList(questions);
    }

    /**
     * Builds only the base summary type; a subclass needs its own CREATOR to be rebuilt as itself.
     */
    public static final Parcelable.Creator<AssessmentConfigSummaryModel> CREATOR = new Parcelable.Creator<AssessmentConfigSummaryModel>() {
        public AssessmentConfigSummaryModel createFromParcel(Parcel in) {
            return new AssessmentConfigSummaryModel(in);
        }

        public AssessmentConfigSummaryModel[] newArray(int size) {
            return new AssessmentConfigSummaryModel[size];
        }
    };

}
