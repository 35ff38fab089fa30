/*
 * Pairs an assessment's configuration summary with the user's progress on it, and carries both
 * through an Android Parcel. Each field is itself Parcelable and is written with writeParcelable,
 * config first and then progress. The private constructor reads them in that order using each
 * class's own loader, and the CREATOR calls it. Either field may be null, because the default
 * constructor leaves both unset and readParcelable returns null for a null that was written.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

public class AssessmentResponseModel implements Parcelable {

    //region - Properties
    private AssessmentConfigSummaryResponseHashModel config;
    private AssessmentProgressResponseHashModel progress;
    //endregion - Properties

    //region - Constructors
    public AssessmentResponseModel() {
    }
    //endregion - Constructors

    //region - Getters/Setters
    public AssessmentConfigSummaryResponseHashModel getConfig() {
        return config;
    }

    public void setConfig(AssessmentConfigSummaryResponseHashModel config) {
        this.config = config;
    }

    public AssessmentProgressResponseHashModel getProgress() {
        return progress;
    }

    public void setProgress(AssessmentProgressResponseHashModel progress) {
        this.progress = progress;
    }
    //endregion - Getters/Setters

    //region - Parcelable
    private AssessmentResponseModel(Parcel in) {

        // readParcelable needs each class's loader to find the CREATOR that writeParcelable
        // recorded. Swapping these two reads without swapping the writes would misread the stream.
        this.config = in.readParcelable(AssessmentConfigSummaryResponseHashModel.class.getClassLoader());
        this.progress = in.readParcelable(AssessmentProgressResponseHashModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order config then progress must match the read order in the private constructor.
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.progress, flags);
    }

    public static final Parcelable.Creator<AssessmentResponseModel> CREATOR = new Parcelable.Creator<AssessmentResponseModel>() {

        public AssessmentResponseModel createFromParcel(Parcel parcel) {
            return new AssessmentResponseModel(parcel);
        }

        public AssessmentResponseModel[] newArray(int size) {
            return new AssessmentResponseModel[size];
        }
    };
    //endregion - Parcelable
}
