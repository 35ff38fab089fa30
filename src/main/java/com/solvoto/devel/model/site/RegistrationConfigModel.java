/*
 * Describes how a site accepts new registrations. It holds an int mode taken from the five
 * constants below and an introductory text for registration requests. It is Parcelable, with the
 * mode written before the text and read back in that same order.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationConfigModel implements Parcelable
{


    // Registration modes
    public static final int REGISTRATION_MODE_PRIVATE      = 0;
    public static final int REGISTRATION_MODE_RESTRICTED   = 1;
    public static final int REGISTRATION_MODE_REQUEST_ONLY = 2;
    public static final int REGISTRATION_OPEN_WEB_ONLY     = 3;
    public static final int REGISTRATION_OPEN              = 4;


    /**
     * Expected to hold one of the REGISTRATION_ constants, 0 through 4, but nothing here checks
     * the range. A new instance starts at 0, the private mode.
     */
    private int    registrationMode;
    private String registrationRequestsIntroductoryText;

    //region Parcelable implementation

    public RegistrationConfigModel()
    {
    }

    public RegistrationConfigModel(Parcel in)
    {
        registrationMode = in.readInt();
        registrationRequestsIntroductoryText = in.readString();
    }

    /**
     * Creator the framework looks up by name to rebuild instances; it passes the parcel straight
     * to the public parcel constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public RegistrationConfigModel createFromParcel(Parcel parcel)
        {
            return new RegistrationConfigModel(parcel);
        }

        @Override
        public RegistrationConfigModel[] newArray(int i)
        {
            return new RegistrationConfigModel[i];
        }
    };

    //endregion

    //region Getters and Setters


    public int getRegistrationMode()
    {
        return registrationMode;
    }

    public void setRegistrationMode(int registrationMode)
    {
        this.registrationMode = registrationMode;
    }

    public String getRegistrationRequestsIntroductoryText()
    {
        return registrationRequestsIntroductoryText;
    }

    public void setRegistrationRequestsIntroductoryText(String registrationRequestsIntroductoryText)
    {
        this.registrationRequestsIntroductoryText = registrationRequestsIntroductoryText;
    }

    //endregion

    //region Parcelable implementation

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt (registrationMode);
        parcel.writeString(registrationRequestsIntroductoryText);
    }

    //endregion

}
