/*
 * Holds a user's location status and moves it through an Android Parcel: an int approval value,
 * whether location is required, and a list of UserLocationSharingReasonModel entries. The private
 * Parcel constructor, reached through CREATOR, reads the int, the boolean-as-int and the typed
 * list in the order writeToParcel writes them. Each list entry is rebuilt by
 * UserLocationSharingReasonModel.CREATOR.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserLocationStatusModel implements Parcelable
{
    private int userLocationApprovalAndroid;
    private boolean userLocationRequired;
    private List<UserLocationSharingReasonModel> userLocationSharingReasons;

    public UserLocationStatusModel() {}

    private UserLocationStatusModel(Parcel in)
    {
        this.userLocationApprovalAndroid = in.readInt();
        // Stored as 1 or 0 by writeToParcel; any nonzero int reads back as true.
        this.userLocationRequired = in.readInt() != 0;
        // A new ArrayList is created because readTypedList adds into a list it is given rather
        // than returning one.
        this.userLocationSharingReasons = new ArrayList<>();
        in.readTypedList(this.userLocationSharingReasons, UserLocationSharingReasonModel.CREATOR);
    }

    public int getUserLocationApprovalAndroid()
    {
        return userLocationApprovalAndroid;
    }


    public void setUserLocationApprovalAndroid(int userLocationApprovalAndroid)
    {
        this.userLocationApprovalAndroid = userLocationApprovalAndroid;
    }


    public boolean isUserLocationRequired()
    {
        return userLocationRequired;
    }


    public void setUserLocationRequired(boolean userLocationRequired)
    {
        this.userLocationRequired = userLocationRequired;
    }


    public List<UserLocationSharingReasonModel> getUserLocationSharingReasons()
    {
        return userLocationSharingReasons;
    }


    /**
     * Stores the caller's list reference; the getter returns that same object.
     */
    public void setUserLocationSharingReasons(List<UserLocationSharingReasonModel> userLocationSharingReasons)
    {
        this.userLocationSharingReasons = userLocationSharingReasons;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.userLocationApprovalAndroid);
        dest.writeInt(this.userLocationRequired ? 1 : 0);
        dest.writeTypedList(this.userLocationSharingReasons);
    }

    public static final Creator<UserLocationStatusModel> CREATOR = new Creator<UserLocationStatusModel>()
    {
        @Override
        public UserLocationStatusModel createFromParcel(Parcel source)
        {
            return new UserLocationStatusModel(source);
        }

        @Override
        public UserLocationStatusModel[] newArray(int size)
        {
            return new UserLocationStatusModel[size];
        }
    };
}
