/*
 * Groups three texts used to configure registration requests: an introductory text, an accepted
 * text and a string of notification emails. All three are strings written and read in one fixed
 * order. Reading or writing them in a different order would give every later field the wrong
 * value.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationRequestConfigModel implements Parcelable
{


    private String introductoryText;
    private String acceptedText;
    /**
     * Kept as a single string; nothing here splits or validates it.
     */
    private String notificationEmails;

    // region **********  Parcelable implementation **********

    public RegistrationRequestConfigModel()
    {

    }

    /**
     * The order matches writeToParcel: introductory, accepted, then notification emails. A null
     * string survives the round trip because Parcel.writeString records null and readString
     * returns it.
     */
    public RegistrationRequestConfigModel(Parcel in)
    {
        this.introductoryText = in.readString();
        this.acceptedText = in.readString();
        this.notificationEmails = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString( this.introductoryText );
        parcel.writeString( this.acceptedText );
        parcel.writeString( this.notificationEmails );
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public RegistrationRequestConfigModel createFromParcel(Parcel parcel)
        {
            return new RegistrationRequestConfigModel( parcel );
        }

        @Override
        public RegistrationRequestConfigModel[] newArray(int i)
        {
            return new RegistrationRequestConfigModel[i];
        }
    };

    // endregion


    // region **********  Getters and Setters  **********

    public String getIntroductoryText()
    {
        return introductoryText;
    }

    public void setIntroductoryText(String introductoryText)
    {
        this.introductoryText = introductoryText;
    }

    public String getAcceptedText()
    {
        return acceptedText;
    }

    public void setAcceptedText(String acceptedText)
    {
        this.acceptedText = acceptedText;
    }

    public String getNotificationEmails()
    {
        return notificationEmails;
    }

    public void setNotificationEmails(String notificationEmails)
    {
        this.notificationEmails = notificationEmails;
    }

    // endregion

}
