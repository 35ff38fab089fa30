/*
 * Carries two strings, viewerDownside and viewerText, and moves them through an Android Parcel.
 * writeToParcel and the private Parcel constructor, used by CREATOR, must handle the two strings
 * in the same order, viewerDownside first; swapping one side would swap the texts after
 * unparceling.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLocationSharingReasonModel implements Parcelable
{
    private String viewerDownside;
    private String viewerText;

    public UserLocationSharingReasonModel() {}

    private UserLocationSharingReasonModel(Parcel in)
    {
        this.viewerDownside = in.readString();
        this.viewerText = in.readString();
    }

    public String getViewerDownside()
    {
        return viewerDownside;
    }


    public void setViewerDownside(String viewerDownside)
    {
        this.viewerDownside = viewerDownside;
    }


    public String getViewerText()
    {
        return viewerText;
    }


    public void setViewerText(String viewerText)
    {
        this.viewerText = viewerText;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // UserLocationStatusModel reads lists of this type through CREATOR, so changing the order
        // here also changes how its parcels decode.
        dest.writeString(this.viewerDownside);
        dest.writeString(this.viewerText);
    }

    public static final Creator<UserLocationSharingReasonModel> CREATOR = new Creator<UserLocationSharingReasonModel>()
    {
        @Override
        public UserLocationSharingReasonModel createFromParcel(Parcel source)
        {
            return new UserLocationSharingReasonModel(source);
        }

        @Override
        public UserLocationSharingReasonModel[] newArray(int size)
        {
            return new UserLocationSharingReasonModel[size];
        }
    };
}
