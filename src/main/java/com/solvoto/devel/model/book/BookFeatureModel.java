/*
 * Describes one book feature and moves it across Android Parcels: its type id, store description
 * texts, title, icon URL and two enablement values. writeToParcel and the private Parcel
 * constructor handle the fields in the same positional order. That order differs from the order
 * the fields are declared in, so edits must follow the parcel methods, not the field list.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookFeatureModel implements Parcelable
{
    /**
     * Integer type codes for typeId. Each value equals the id of the like-named
     * BookFeatureTypeEnum entry, which BookFeatureTypeEnum.findById can map back to the enum.
     */
    public static final int POSTER = 0;
    public static final int CONTENT = 1;
    public static final int ANNOUNCEMENTS = 2;
    public static final int HELPDESK = 3;
    public static final int ASSESSMENTS = 4;
    public static final int USER_PROFILE = 5;
    public static final int INVENTORY = 6;
    public static final int COMMUNITY = 7;
    public static final int SURVEY = 8;
    public static final int CONTACTS = 9;
    public static final int FORUM = 10;
    public static final int LIVE_STREAM = 11;
    public static final int SUPPORT = 12;
    public static final int STORAGE = 13;

    private EnablementStateEnum enabled;
    private String storeDescription;
    private String storeDescriptionIconUrl;
    private String title;
    private String featureIconUrl;
    private int typeId;
    private EnablementStateType enablementStateType;

    public BookFeatureModel()
    {

    }

    /**
     * Reads typeId first, then the four strings, then the two enablement values. Each enablement
     * value is resolved with its own class loader and comes back null if null was written.
     */
    private BookFeatureModel(Parcel in)
    {
        typeId = in.readInt();
        storeDescription = in.readString();
        storeDescriptionIconUrl = in.readString();
        title = in.readString();
        featureIconUrl = in.readString();
        enabled = in.readParcelable(EnablementStateEnum.class.getClassLoader());
        enablementStateType = in.readParcelable(EnablementStateType.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: an int, four strings, then the two
     * Parcelables with flags passed on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(typeId);
        dest.writeString(storeDescription);
        dest.writeString(storeDescriptionIconUrl);
        dest.writeString(title);
        dest.writeString(featureIconUrl);
        dest.writeParcelable(enabled, flags);
        dest.writeParcelable(enablementStateType, flags);
    }

    public EnablementStateEnum getEnabled()
    {
        return enabled;
    }

    public void setEnabled(EnablementStateEnum enabled)
    {
        this.enabled = enabled;
    }


    public String getStoreDescription()
    {
        return storeDescription;
    }

    public void setStoreDescription(String storeDescription)
    {
        this.storeDescription = storeDescription;
    }

    public String getStoreDescriptionIconUrl()
    {
        return storeDescriptionIconUrl;
    }

    public void setStoreDescriptionIconUrl(String storeDescriptionIconUrl)
    {
        this.storeDescriptionIconUrl = storeDescriptionIconUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFeatureIconUrl()
    {
        return featureIconUrl;
    }

    public void setFeatureIconUrl(String featureIconUrl)
    {
        this.featureIconUrl = featureIconUrl;
    }

    /**
     * Compared against the POSTER to STORAGE constants above.
     */
    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public EnablementStateType getEnablementStateType()
    {
        return enablementStateType;
    }

    public void setEnablementStateType(EnablementStateType enablementStateType)
    {
        this.enablementStateType = enablementStateType;
    }


    /**
     * Framework entry point for rebuilding BookFeatureModel instances and arrays.
     * BookFeatureListModel uses it to read its typed list.
     */
    public static final Creator CREATOR= new Creator()
    {
        public BookFeatureModel createFromParcel(Parcel in)
        {
            return new BookFeatureModel(in);
        }

        public BookFeatureModel[] newArray(int size)
        {
            return new BookFeatureModel[size];
        }
    };
}
