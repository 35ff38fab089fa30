/*
 * Describes one side of a criterion template: input limits (maximum length, minimum and maximum
 * value), a text, an input type and a list of selectable options. All six fields are written to a
 * Parcel in one fixed sequence and read back in that sequence by the private constructor that
 * CREATOR calls. A new field must be inserted at the same position in both methods.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CriterionTemplateExpressionModel implements Parcelable {

    private int maximumLength;
    private int maximumValue;
    private int minimumValue;
    private String text;
    private ExpressionInputTypeEnum type;
    private List<CriterionTemplateOptionModel> options;

    public CriterionTemplateExpressionModel() {

    }

    /**
     * The three ints come first and carry no tags. If the read order changed, nothing would fail,
     * but the limits would be swapped: a written minimum of 1 and maximum of 10 could read back as
     * a maximum of 1 and a minimum of 10.
     */
    private CriterionTemplateExpressionModel(Parcel in) {
        maximumLength = in.readInt();
        maximumValue = in.readInt();
        minimumValue = in.readInt();
        text = in.readString();
        // The input type is stored as a nested Parcelable, so readParcelable needs the class
        // loader of ExpressionInputTypeEnum to find its creator. A null type written by
        // writeParcelable reads back as null.
        type = in.readParcelable(ExpressionInputTypeEnum.class.getClassLoader());
        options = new ArrayList<>();
        in.readTypedList(options, CriterionTemplateOptionModel.CREATOR);
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    public int getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(int maximumValue) {
        this.maximumValue = maximumValue;
    }

    public int getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(int minimumValue) {
        this.minimumValue = minimumValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ExpressionInputTypeEnum getType() {
        return type;
    }

    public void setType(ExpressionInputTypeEnum type) {
        this.type = type;
    }

    public List<CriterionTemplateOptionModel> getOptions() {
        return options;
    }

    public void setOptions(List<CriterionTemplateOptionModel> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maximumLength);
        dest.writeInt(maximumValue);
        dest.writeInt(minimumValue);
        dest.writeString(text);
        // Passing flags on lets the nested type see the same write flags as this object.
        dest.writeParcelable(type, flags);
        dest.writeTypedList(options);
    }

    public static final Parcelable.Creator<CriterionTemplateExpressionModel> CREATOR = new Parcelable.Creator<CriterionTemplateExpressionModel>() {
        @Override
        public CriterionTemplateExpressionModel createFromParcel(Parcel parcel) {
            return new CriterionTemplateExpressionModel(parcel);
        }

        @Override
        public CriterionTemplateExpressionModel[] newArray(int i) {
            return new CriterionTemplateExpressionModel[i];
        }
    };
}
