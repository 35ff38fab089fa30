package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An operator of a criterion template, such as equals or greater than. The spinner header carries
 * only a label.
 */
public class CriterionOperatorModel implements Parcelable {
    private int id;
    private String label;

    public CriterionOperatorModel() {
    }

    protected CriterionOperatorModel(Parcel in) {
        id = in.readInt();
        label = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(label);
    }

    public static final Creator<CriterionOperatorModel> CREATOR = new Creator<CriterionOperatorModel>() {
        @Override
        public CriterionOperatorModel createFromParcel(Parcel in) {
            return new CriterionOperatorModel(in);
        }

        @Override
        public CriterionOperatorModel[] newArray(int size) {
            return new CriterionOperatorModel[size];
        }
    };
}
