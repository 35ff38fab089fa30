package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rectangle of a profile picture (crop, cropped image, thumbnail). No caller reads its values;
 * it only travels inside ProfilePictureModel.
 */
public class RectangleModel implements Parcelable {

    public RectangleModel() {
    }

    protected RectangleModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RectangleModel> CREATOR = new Creator<RectangleModel>() {
        @Override
        public RectangleModel createFromParcel(Parcel in) {
            return new RectangleModel(in);
        }

        @Override
        public RectangleModel[] newArray(int size) {
            return new RectangleModel[size];
        }
    };
}
