/*
 * Holds a user's location request settings and moves them through an Android Parcel: whether
 * location is requested, a free-text reason, and a list of LocationSharingRequestReasonModel
 * entries. writeToParcel writes the fields in one order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Adding or reordering a field means
 * changing both together.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserLocationRequestConfigModel implements Parcelable
{
    private String customLocationRequestReason;
    private boolean userLocationRequested;
    private List<LocationSharingRequestReasonModel> userLocationRequestReasons;

    public UserLocationRequestConfigModel() {}

    private UserLocationRequestConfigModel(Parcel in)
    {
        this.customLocationRequestReason = in.readString();
        // The boolean travels as an int, written as 1 or 0 by writeToParcel; any nonzero value
        // reads back as true.
        this.userLocationRequested = in.readInt() != 0;
        // readTypedList fills a list it is given, so an empty ArrayList is made first, and each
        // entry is rebuilt with LocationSharingRequestReasonModel.CREATOR.
        this.userLocationRequestReasons = new ArrayList<>();
        in.readTypedList(this.userLocationRequestReasons, LocationSharingRequestReasonModel.CREATOR);
    }

    public String getCustomLocationRequestReason()
    {
        return customLocationRequestReason;
    }

    public void setCustomLocationRequestReason(String customLocationRequestReason)
    {
        this.customLocationRequestReason = customLocationRequestReason;
    }


    public boolean isUserLocationRequested()
    {
        return userLocationRequested;
    }


    public void setUserLocationRequested(boolean userLocationRequested)
    {
        this.userLocationRequested = userLocationRequested;
    }


    /**
     * Returns the held list itself, so a caller that changes it changes this model.
     */
    public List<LocationSharingRequestReasonModel> getUserLocationRequestReasons()
    {
        return userLocationRequestReasons;
    }


    public void setUserLocationRequestReasons(List<LocationSharingRequestReasonModel> userLocationRequestReasons)
    {
        this.userLocationRequestReasons = userLocationRequestReasons;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.customLocationRequestReason);
        dest.writeInt(this.userLocationRequested ? 1 : 0);
        dest.writeTypedList(this.userLocationRequestReasons);
    }

    public static final Creator<UserLocationRequestConfigModel> CREATOR = new Creator<UserLocationRequestConfigModel>()
    {
        @Override
        public UserLocationRequestConfigModel createFromParcel(Parcel source)
        {
            return new UserLocationRequestConfigModel(source);
        }

        @Override
        public UserLocationRequestConfigModel[] newArray(int size)
        {
            return new UserLocationRequestConfigModel[size];
        }
    };
}
