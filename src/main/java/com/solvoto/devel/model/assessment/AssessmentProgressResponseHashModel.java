package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the assessment progress data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class AssessmentProgressResponseHashModel implements Parcelable {
    private String hash;
    private AssessmentProgressModel data;

    public AssessmentProgressResponseHashModel() {
    }

    protected AssessmentProgressResponseHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(AssessmentProgressModel.class.getClassLoader());
    }

    public AssessmentProgressModel getData() {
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

    public static final Creator<AssessmentProgressResponseHashModel> CREATOR = new Creator<AssessmentProgressResponseHashModel>() {
        @Override
        public AssessmentProgressResponseHashModel createFromParcel(Parcel in) {
            return new AssessmentProgressResponseHashModel(in);
        }

        @Override
        public AssessmentProgressResponseHashModel[] newArray(int size) {
            return new AssessmentProgressResponseHashModel[size];
        }
    };
}
