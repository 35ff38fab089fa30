/*
 * Lists the kinds of answer a survey question can take, each with a numeric id and a label equal
 * to its constant name. In a Parcel only the ordinal is sent, not the id, so COMBO travels as 6
 * even though its id is 7.
 */
package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

public enum SurveyAnswerTypeEnum implements Parcelable {
    MULTIPLE_CHOICE (1, "MULTIPLE_CHOICE"),
    NUMBER_RATING (2, "NUMBER_RATING"),
    TEXT (3, "TEXT"),
    VIDEO (4, "VIDEO"),
    FILE (5, "FILE"),
    IMAGE (6, "IMAGE"),
    COMBO (7, "COMBO");

    private int id;
    private String label;

    private SurveyAnswerTypeEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SurveyAnswerTypeEnum> CREATOR = new Parcelable.Creator<SurveyAnswerTypeEnum>() {
        public SurveyAnswerTypeEnum createFromParcel(final Parcel in) {
            // Indexes values() by the int it reads. Reordering or removing constants therefore
            // changes what existing parcels decode to, and an int outside 0..6 throws
            // ArrayIndexOutOfBoundsException.
            return SurveyAnswerTypeEnum.values()[in.readInt()];
        }

        public SurveyAnswerTypeEnum[] newArray(int size) {
            return new SurveyAnswerTypeEnum[size];
        }
    };
}
