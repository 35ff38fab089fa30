/*
 * Represents one reason for a location sharing request: an id, an author text and a nested
 * UserLocationSharingReasonModel. writeToParcel writes an int, a string, then a Parcelable. The
 * private constructor behind CREATOR reads them back in that exact order, since a Parcel stores
 * values by position only.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationSharingRequestReasonModel implements Parcelable {
    private int id;
    private String authorText;
    private UserLocationSharingReasonModel userLocationSharingReasonModel;

    public LocationSharingRequestReasonModel() {
    }

    private LocationSharingRequestReasonModel(Parcel in) {
        id = in.readInt();
        // readString returns null when a null string was written, so authorText may be null after
        // unparceling.
        authorText = in.readString();
        // writeParcelable stores the nested model's class name, and this class loader is used to
        // find that class and its CREATOR when reading.
        userLocationSharingReasonModel = in.readParcelable(UserLocationSharingReasonModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthorText() {
        return authorText;
    }

    public void setAuthorText(String authorText) {
        this.authorText = authorText;
    }

    public UserLocationSharingReasonModel getUserLocationSharingReasonModel() {
        return userLocationSharingReasonModel;
    }

    public void setUserLocationSharingReasonModel(UserLocationSharingReasonModel userLocationSharingReasonModel) {
        this.userLocationSharingReasonModel = userLocationSharingReasonModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(authorText);
        // This must remain the third write, matching the constructor's third read.
        dest.writeParcelable(userLocationSharingReasonModel, flags);
    }

    public static final Creator<LocationSharingRequestReasonModel> CREATOR = new Creator<LocationSharingRequestReasonModel>() {
        @Override
        public LocationSharingRequestReasonModel createFromParcel(Parcel in) {
            return new LocationSharingRequestReasonModel(in);
        }

        @Override
        public LocationSharingRequestReasonModel[] newArray(int size) {
            return new LocationSharingRequestReasonModel[size];
        }
    };
}
