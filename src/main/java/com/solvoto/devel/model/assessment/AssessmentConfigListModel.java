/*
 * Holds a list of assessment summary entries and makes it Parcelable. The list is written as a
 * typed list, and the private constructor, reached through CREATOR, rebuilds it with the element
 * type's CREATOR, so both sides must agree on that element type.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AssessmentConfigListModel implements Parcelable {

	private List<AssessmentConfigSummaryResponseHashModel> assessments;

	public AssessmentConfigListModel() {}

    /**
     * A new list is allocated first because readTypedList fills the list it is given.
     */
    private AssessmentConfigListModel(Parcel in) {
        assessments = new ArrayList<AssessmentConfigSummaryResponseHashModel>();
        in.readTypedList(assessments, AssessmentConfigSummaryResponseHashModel.CREATOR);
    }

	public List<AssessmentConfigSummaryResponseHashModel> getAssessments() {
		return assessments;
	}

	public void setAssessments(List<AssessmentConfigSummaryResponseHashModel> assessments) {
		this.assessments = assessments;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No class name is written per element, so only readTypedList with the same element
        // CREATOR can read this back.
        dest.writeTypedList(assessments);
    }

    public static final Parcelable.Creator<AssessmentConfigListModel> CREATOR = new Parcelable.Creator<AssessmentConfigListModel>() {
        public AssessmentConfigListModel createFromParcel(Parcel in) {
            return new AssessmentConfigListModel(in);
        }

        public AssessmentConfigListModel[] newArray(int size) {
            return new AssessmentConfigListModel[size];
        }
    };
}
