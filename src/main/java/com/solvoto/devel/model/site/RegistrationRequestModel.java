package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to register for access, as listed in a registration request action response. No
 * caller reads its values yet.
 */
public class RegistrationRequestModel implements Parcelable {

    public RegistrationRequestModel() {
    }

    protected RegistrationRequestModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RegistrationRequestModel> CREATOR = new Creator<RegistrationRequestModel>() {
        @Override
        public RegistrationRequestModel createFromParcel(Parcel in) {
            return new RegistrationRequestModel(in);
        }

        @Override
        public RegistrationRequestModel[] newArray(int size) {
            return new RegistrationRequestModel[size];
        }
    };
}
