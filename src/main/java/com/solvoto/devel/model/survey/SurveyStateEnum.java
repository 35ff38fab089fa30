package com.solvoto.devel.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Publication state of a survey. Gson reads it by constant name; the parcel carries the ordinal.
 */
public enum SurveyStateEnum implements Parcelable {
    DRAFT,
    PUBLISHED,
    UNPUBLISHED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SurveyStateEnum> CREATOR = new Parcelable.Creator<SurveyStateEnum>() {
        public SurveyStateEnum createFromParcel(final Parcel in) {
            return SurveyStateEnum.values()[in.readInt()];
        }

        public SurveyStateEnum[] newArray(int size) {
            return new SurveyStateEnum[size];
        }
    };
}
