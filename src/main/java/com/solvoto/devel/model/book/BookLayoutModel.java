/*
 * Holds layout settings for content (a column count, a hide-titles flag, a display type and a
 * layout type) and moves them across Android Parcels. The no-argument constructor is private.
 * Outside this class, instances are therefore made from a Parcel, either directly through the
 * public constructor or via CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookLayoutModel implements Parcelable
{
    private int columnCount;
    private boolean hideTitles;
    private ContentConfigLayoutDisplayTypeEnum displayType;
    private ContentConfigLayoutTypeEnum type;

    private BookLayoutModel()
    {
    }

    /**
     * Reads the count, then the flag encoded as an int where non-zero means true, then the two
     * enum Parcelables, in the order writeToParcel writes them.
     */
    public BookLayoutModel(Parcel in)
    {
        columnCount = in.readInt();
        hideTitles = in.readInt() != 0;
        displayType = in.readParcelable(ContentConfigLayoutDisplayTypeEnum.class.getClassLoader());
        type = in.readParcelable(ContentConfigLayoutTypeEnum.class.getClassLoader());
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }

    public boolean isHideTitles()
    {
        return hideTitles;
    }

    public void setHideTitles(boolean hideTitles)
    {
        this.hideTitles = hideTitles;
    }

    public ContentConfigLayoutDisplayTypeEnum getDisplayType()
    {
        return displayType;
    }

    public void setDisplayType(ContentConfigLayoutDisplayTypeEnum displayType)
    {
        this.displayType = displayType;
    }

    public ContentConfigLayoutTypeEnum getType()
    {
        return type;
    }

    public void setType(ContentConfigLayoutTypeEnum type)
    {
        this.type = type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(columnCount);
        // Sends true as 1 and false as 0 for the != 0 test on the read side.
        dest.writeInt(hideTitles ? 1 : 0);
        dest.writeParcelable(displayType, flags);
        dest.writeParcelable(type, flags);
    }

    public static final Creator<BookLayoutModel> CREATOR = new Creator<BookLayoutModel>()
    {
        public BookLayoutModel createFromParcel(Parcel in)
        {
            return new BookLayoutModel(in);
        }

        public BookLayoutModel[] newArray(int size)
        {
            return new BookLayoutModel[size];
        }
    };
}
