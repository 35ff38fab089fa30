package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the assessment progress list data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class UserAssessmentProgressListHashModel implements Parcelable {
    private String hash;
    private AssessmentProgressListModel data;

    public UserAssessmentProgressListHashModel() {
    }

    protected UserAssessmentProgressListHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(AssessmentProgressListModel.class.getClassLoader());
    }

    public AssessmentProgressListModel getData() {
        return data;
    }

    public void setData(AssessmentProgressListModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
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

    public static final Creator<UserAssessmentProgressListHashModel> CREATOR = new Creator<UserAssessmentProgressListHashModel>() {
        @Override
        public UserAssessmentProgressListHashModel createFromParcel(Parcel in) {
            return new UserAssessmentProgressListHashModel(in);
        }

        @Override
        public UserAssessmentProgressListHashModel[] newArray(int size) {
            return new UserAssessmentProgressListHashModel[size];
        }
    };
}
