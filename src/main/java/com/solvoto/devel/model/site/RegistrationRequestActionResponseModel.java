/*
 * Holds the outcome of an action on registration requests: a message plus a list of request
 * models, both carried through a Parcel. The message string is written before the typed list. The
 * parcel constructor reads them in the same order, rebuilding each element with
 * RegistrationRequestModel.CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegistrationRequestActionResponseModel implements Parcelable
{


    // Fields
    private String                          message;

    private List<RegistrationRequestModel> requests;

    // region **********  Parcelable implementation **********

    public RegistrationRequestActionResponseModel()
    {
        // Starts with an empty list, so a freshly built instance can be read or parcelled with a
        // non-null list. setRequests can still replace it with any value.
        requests = new ArrayList<>();
    }

    public RegistrationRequestActionResponseModel(Parcel in)
    {
        this.message = in.readString();
        // A new list is created first because readTypedList fills a list supplied by the caller
        // instead of returning one.
        this.requests = new ArrayList<>();
        in.readTypedList(requests, RegistrationRequestModel.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString (message);
        parcel.writeTypedList(this.requests);
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public RegistrationRequestActionResponseModel createFromParcel(Parcel parcel)
        {
            return new RegistrationRequestActionResponseModel( parcel );
        }

        @Override
        public RegistrationRequestActionResponseModel[] newArray(int i)
        {
            return new RegistrationRequestActionResponseModel[i];
        }
    };

    // endregion


    // region **********  Getters and Setters  **********

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public List<RegistrationRequestModel> getRequests()
    {
        return requests;
    }

    public void setRequests(List<RegistrationRequestModel> requests)
    {
        this.requests = requests;
    }

    // endregion
}
