package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable option of a combo expression: the label shown and the value sent with the query.
 * The spinner header carries only a label.
 */
public class CriterionTemplateOptionModel implements Parcelable {
    private String label;
    private String value;

    public CriterionTemplateOptionModel() {
    }

    protected CriterionTemplateOptionModel(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(label);
        dest.writeString(value);
    }

    public static final Creator<CriterionTemplateOptionModel> CREATOR = new Creator<CriterionTemplateOptionModel>() {
        @Override
        public CriterionTemplateOptionModel createFromParcel(Parcel in) {
            return new CriterionTemplateOptionModel(in);
        }

        @Override
        public CriterionTemplateOptionModel[] newArray(int size) {
            return new CriterionTemplateOptionModel[size];
        }
    };
}
