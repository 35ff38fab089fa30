package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the assessment config list data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class AssessmentConfigListHashModel implements Parcelable {
    private String hash;
    private AssessmentConfigListModel data;

    public AssessmentConfigListHashModel() {
    }

    protected AssessmentConfigListHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(AssessmentConfigListModel.class.getClassLoader());
    }

    public AssessmentConfigListModel getData() {
        return data;
    }

    public void setData(AssessmentConfigListModel data) {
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

    public static final Creator<AssessmentConfigListHashModel> CREATOR = new Creator<AssessmentConfigListHashModel>() {
        @Override
        public AssessmentConfigListHashModel createFromParcel(Parcel in) {
            return new AssessmentConfigListHashModel(in);
        }

        @Override
        public AssessmentConfigListHashModel[] newArray(int size) {
            return new AssessmentConfigListHashModel[size];
        }
    };
}
