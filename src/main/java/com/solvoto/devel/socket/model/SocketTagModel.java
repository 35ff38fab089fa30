/*
 * Carries a server tag-info update for a book: the inherited command, the book id and a tag
 * summary model. writeToParcel writes the base fields, then bookId, then tagInfo, and the private
 * Parcel constructor reads them back in the same order, so both must change together.
 */
package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.tags.EntityTagInfoSummaryModel;

public class SocketTagModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketTagModel createFromParcel(Parcel source)
        {
            return new SocketTagModel(source);
        }

        public SocketTagModel[] newArray(int size)
        {
            return new SocketTagModel[size];
        }
    };

    private int                      bookId;
    private EntityTagInfoSummaryModel tagInfo;

    public SocketTagModel()
    {
    }

    private SocketTagModel(Parcel source)
    {
        super(source);

        bookId = source.readInt();

        // The summary's class loader is needed to recreate it, and a null tagInfo is restored as
        // null.
        tagInfo = source.readParcelable(EntityTagInfoSummaryModel.class.getClassLoader());
    }

    public int getBookId()
    {
        return bookId;
    }

    public void setBookId(int bookId)
    {
        this.bookId = bookId;
    }

    public EntityTagInfoSummaryModel getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(EntityTagInfoSummaryModel tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeInt(bookId);

        dest.writeParcelable(tagInfo, flags);
    }
}
