/*
 * Pairs a parcelable assessment list with a parcelable progress list so both can be passed as one
 * Parcelable. Each part is written with writeParcelable and read back with readParcelable in the
 * same order, assessments then progress.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

public class AssessmentListResponseModel implements Parcelable {

	private AssessmentConfigListHashModel assessments;
	private UserAssessmentProgressListHashModel progress;

	public AssessmentListResponseModel() {}

    /**
     * writeParcelable records each object's class name, so readParcelable needs a class loader
     * able to load that class; the reads must follow the assessments-then-progress order that
     * writeToParcel uses.
     */
    private AssessmentListResponseModel(Parcel in) {
        assessments = in.readParcelable(AssessmentConfigListHashModel.class.getClassLoader());
        progress = in.readParcelable(UserAssessmentProgressListHashModel.class.getClassLoader());
    }

	public AssessmentConfigListHashModel getAssessments() {
		return assessments;
	}

	public void setAssessments(AssessmentConfigListHashModel assessments) {
		this.assessments = assessments;
	}

	public UserAssessmentProgressListHashModel getProgress() {
		return progress;
	}

	public void setProgress(UserAssessmentProgressListHashModel progress) {
		this.progress = progress;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(assessments, flags);
        dest.writeParcelable(progress, flags);
    }

    public static final Parcelable.Creator<AssessmentListResponseModel> CREATOR = new Parcelable.Creator<AssessmentListResponseModel>() {
        public AssessmentListResponseModel createFromParcel(Parcel in) {
            return new AssessmentListResponseModel(in);
        }

        public AssessmentListResponseModel[] newArray(int size) {
            return new AssessmentListResponseModel[size];
        }
    };

}
