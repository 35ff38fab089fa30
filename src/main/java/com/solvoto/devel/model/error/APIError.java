package com.solvoto.devel.model.error;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error the server sends back, or one the client makes from a message when a call fails. Id 1
 * marks an invalid session (see NetworkServiceUtils).
 */
public class APIError implements Parcelable {

    private int id;
    private String message;

    public APIError() {
    }

    public APIError(String message) {
        this.message = message;
    }

    protected APIError(Parcel in) {
        id = in.readInt();
        message = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
    }

    public static final Creator<APIError> CREATOR = new Creator<APIError>() {
        @Override
        public APIError createFromParcel(Parcel in) {
            return new APIError(in);
        }

        @Override
        public APIError[] newArray(int size) {
            return new APIError[size];
        }
    };
}
