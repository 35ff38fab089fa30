package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the assessment config data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class AssessmentConfigSummaryResponseHashModel implements Parcelable {
    private String hash;
    private AssessmentConfigModel data;

    public AssessmentConfigSummaryResponseHashModel() {
    }

    protected AssessmentConfigSummaryResponseHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(AssessmentConfigModel.class.getClassLoader());
    }

    public AssessmentConfigModel getData() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<AssessmentConfigSummaryResponseHashModel> CREATOR = new Creator<AssessmentConfigSummaryResponseHashModel>() {
        @Override
        public AssessmentConfigSummaryResponseHashModel createFromParcel(Parcel in) {
            return new AssessmentConfigSummaryResponseHashModel(in);
        }

        @Override
        public AssessmentConfigSummaryResponseHashModel[] newArray(int size) {
            return new AssessmentConfigSummaryResponseHashModel[size];
        }
    };
}
