/*
 * Describes one field condition of a search: the user profile field id to match, the query text
 * and a match mode. It is filled through setters and parcelled as an int, a string and then the
 * match-mode Parcelable. The private constructor reads them back in that order via CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookSearchQueryFieldQueryModel implements Parcelable
{
    private int userProfileFieldId;
    private String query;
    private BookUserQueryMatchModeEnum matchMode;

    public BookSearchQueryFieldQueryModel()
    {

    }

    /**
     * Reached only through CREATOR. The match mode is resolved with its enum's class loader and is
     * null if null was written.
     */
    private BookSearchQueryFieldQueryModel(Parcel in)
    {
        userProfileFieldId = in.readInt();
        query = in.readString();
        matchMode = in.readParcelable(BookUserQueryMatchModeEnum.class.getClassLoader());
    }

    public int getUserProfileFieldId()
    {
        return userProfileFieldId;
    }

    public void setUserProfileFieldId(int userProfileFieldId)
    {
        this.userProfileFieldId = userProfileFieldId;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public BookUserQueryMatchModeEnum getMatchMode()
    {
        return matchMode;
    }

    public void setMatchMode(BookUserQueryMatchModeEnum matchMode)
    {
        this.matchMode = matchMode;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Values are read back by position only, so any change to this sequence needs the same change
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(userProfileFieldId);
        dest.writeString(query);
        dest.writeParcelable(matchMode, flags);
    }

    public static final Creator<BookSearchQueryFieldQueryModel> CREATOR = new Creator<BookSearchQueryFieldQueryModel>()
    {
        public BookSearchQueryFieldQueryModel createFromParcel(Parcel in)
        {
            return new BookSearchQueryFieldQueryModel(in);
        }

        public BookSearchQueryFieldQueryModel[] newArray(int size)
        {
            return new BookSearchQueryFieldQueryModel[size];
        }
    };
}
