/*
 * Wraps a list of location sharing request reasons so the whole list can travel in one Parcel.
 * writeToParcel writes it as a typed list, and the private constructor behind CREATOR reads it
 * back.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocationSharingRequestReasonsModel implements Parcelable {
    private List<LocationSharingRequestReasonModel> locationRequestReasons;

    public LocationSharingRequestReasonsModel() {
    }

    private LocationSharingRequestReasonsModel(Parcel in) {
        locationRequestReasons = new ArrayList<LocationSharingRequestReasonModel>();
        // Elements are rebuilt with LocationSharingRequestReasonModel.CREATOR, because
        // writeTypedList stores no class name per element. The list is assigned before it is
        // filled, so it is non-null after unparceling.
        in.readTypedList(locationRequestReasons, LocationSharingRequestReasonModel.CREATOR);
    }

    public List<LocationSharingRequestReasonModel> getLocationRequestReasons() {
        return locationRequestReasons;
    }

    public void setLocationRequestReasons(List<LocationSharingRequestReasonModel> locationRequestReasons) {
        this.locationRequestReasons = locationRequestReasons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every element must be a LocationSharingRequestReasonModel for the reader's CREATOR to
        // decode it correctly.
        dest.writeTypedList(locationRequestReasons);
    }

    public static final Creator<LocationSharingRequestReasonsModel> CREATOR = new Creator<LocationSharingRequestReasonsModel>() {
        @Override
        public LocationSharingRequestReasonsModel createFromParcel(Parcel in) {
            return new LocationSharingRequestReasonsModel(in);
        }

        @Override
        public LocationSharingRequestReasonsModel[] newArray(int size) {
            return new LocationSharingRequestReasonsModel[size];
        }
    };
}
