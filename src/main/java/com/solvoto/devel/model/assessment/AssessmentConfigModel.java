/*
 * Extends the assessment summary with a notification email, a certificate template attachment and
 * a list of answer strings, and keeps the whole object Parcelable. Parcelling is layered: the
 * parent writes and reads its fields first, then this class appends its own three, so the parcel
 * constructor and writeToParcel must keep the same order.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

import java.util.ArrayList;
import java.util.List;

public class AssessmentConfigModel extends AssessmentConfigSummaryModel implements Parcelable {

	private String assessmentPassedNotificationEmail;
	private AttachmentModel certificateTemplate;
    private List<String> answers;

	public AssessmentConfigModel() {
	}

    /**
     * super(in) consumes the parent's fields before the three read here; any other order would
     * misalign every later value.
     */
    private AssessmentConfigModel(Parcel in) {
        super(in);
        assessmentPassedNotificationEmail = in.readString();
        // writeParcelable stores the attachment's class name, so this loader is needed to create
        // it again.
        certificateTemplate = in.readParcelable(AttachmentModel.class.getClassLoader());
        // readStringList fills an existing list, hence the new ArrayList.
        answers = new ArrayList<String>();
        in.readStringList(answers);
    }

	public String getAssessmentPassedNotificationEmail() {
		return assessmentPassedNotificationEmail;
	}

	public void setAssessmentPassedNotificationEmail(String assessmentPassedNotificationEmail) {
		this.assessmentPassedNotificationEmail = assessmentPassedNotificationEmail;
	}

	public AttachmentModel getCertificateTemplate() {
		return certificateTemplate;
	}

	public void setCertificateTemplate(AttachmentModel certificateTemplate) {
		this.certificateTemplate = certificateTemplate;
	}

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, mirroring super(in) in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(assessmentPassedNotificationEmail);
        dest.writeParcelable(certificateTemplate, flags);
        dest.writeStringList(answers);
    }

    /**
     * Hides the parent's CREATOR so parcels of this class are rebuilt as AssessmentConfigModel
     * rather than as the summary type.
     */
    public static final Parcelable.Creator<AssessmentConfigModel> CREATOR = new Parcelable.Creator<AssessmentConfigModel>() {
        public AssessmentConfigModel createFromParcel(Parcel in) {
            return new AssessmentConfigModel(in);
        }

        public AssessmentConfigModel[] newArray(int size) {
            return new AssessmentConfigModel[size];
        }
    };

}
