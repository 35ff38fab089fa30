/*
 * Wraps the list of site profile field models as one Parcelable. The list is written with
 * writeTypedList and rebuilt through UserSiteProfileFieldModel.CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserSiteProfileFieldListModel implements Parcelable
{


    private List<UserSiteProfileFieldModel> fields;

    public UserSiteProfileFieldListModel()
    {
    }

    /**
     * Private, so instances come from a parcel only through CREATOR. A fresh list is always
     * allocated before readTypedList fills it, whereas the public constructor leaves fields null.
     */
    private UserSiteProfileFieldListModel(Parcel in)
    {
        fields = new ArrayList<>();
        in.readTypedList( fields, UserSiteProfileFieldModel.CREATOR );
    }

    public static final Creator<UserSiteProfileFieldListModel> CREATOR = new Creator<UserSiteProfileFieldListModel>()
    {
        @Override
        public UserSiteProfileFieldListModel createFromParcel(Parcel in)
        {
            return new UserSiteProfileFieldListModel( in );
        }

        @Override
        public UserSiteProfileFieldListModel[] newArray(int size)
        {
            return new UserSiteProfileFieldListModel[size];
        }
    };

    public List<UserSiteProfileFieldModel> getFields()
    {
        return fields;
    }

    public void setFields(List<UserSiteProfileFieldModel> fields)
    {
        this.fields = fields;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList( fields );
    }
}
