/*
 * Carries a single flag from a user location change response, saying whether the user's location
 * is required, and passes it between Android components as a Parcelable. The flag is written as an
 * int, 1 for true and 0 for false. The parcel constructor maps any non-zero int back to true, so
 * the writer and the reader must keep that encoding in step.
 */
package com.solvoto.devel.model.session;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLocationChangeResponseModel implements Parcelable
{
    private boolean userLocationRequired;

    //region Constructors

    public UserLocationChangeResponseModel()
    {
    }

    private UserLocationChangeResponseModel(Parcel in)
    {
        userLocationRequired = in.readInt() != 0;
    }

    /**
     * Entry point the framework uses to rebuild instances. It hands the parcel to the private
     * constructor, so it should only be given parcels produced by writeToParcel.
     */
    public static final Creator<UserLocationChangeResponseModel> CREATOR = new Creator<UserLocationChangeResponseModel>()
    {
        @Override
        public UserLocationChangeResponseModel createFromParcel(Parcel in)
        {
            return new UserLocationChangeResponseModel(in);
        }

        @Override
        public UserLocationChangeResponseModel[] newArray(int size)
        {
            return new UserLocationChangeResponseModel[size];
        }
    };

    //endregion

    //region Property accessors

    public boolean isUserLocationRequired()
    {
        return userLocationRequired;
    }

    public void setUserLocationRequired(boolean userLocationRequired)
    {
        this.userLocationRequired = userLocationRequired;
    }

    //endregion

    //region Parcelable implementation

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(userLocationRequired ? 1 : 0);
    }

    //endregion

}
