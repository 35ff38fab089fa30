/*
 * Wraps a single CallModel so it can be passed through a Parcel, where that call is written and
 * read back as one nested Parcelable.
 */
package com.solvoto.devel.model.call;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCallResponseModel implements Parcelable {

    private CallModel call;

    public AddCallResponseModel(Parcel in) {
        // Uses CallModel's class loader to find its CREATOR, and a call written as null reads back
        // as null.
        call = in.readParcelable(CallModel.class.getClassLoader());
    }

    public void setCall(CallModel call) {
        this.call = call;
    }

    public CallModel getCall() {
        return call;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(call, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public AddCallResponseModel createFromParcel(Parcel in) {
            return new AddCallResponseModel(in);
        }

        @Override
        public AddCallResponseModel[] newArray(int size) {
            return new AddCallResponseModel[size];
        }
    };

}
