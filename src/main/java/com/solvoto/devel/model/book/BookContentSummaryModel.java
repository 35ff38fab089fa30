/*
 * Holds a summary record made of a book config, a content config, a content summary and an integer
 * id, and moves it across Android Parcels. writeToParcel writes the three nested Parcelables and
 * then the id, and the Parcel constructor reads them back in that same order, so the two methods
 * must be changed together. CREATOR is the entry the framework uses to rebuild instances.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookContentSummaryModel implements Parcelable
{
    private BookConfigHashModel bookConfig;
    private ContentConfigHashModel contentConfig;
    private ContentSummaryHashModel content;
    private int id;

    public BookContentSummaryModel()
    {

    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. Each nested model is resolved with
     * its own class loader, and a null written for any of them comes back as null.
     */
    public BookContentSummaryModel(Parcel in)
    {
        bookConfig = in.readParcelable(BookConfigHashModel.class.getClassLoader());
        contentConfig = in.readParcelable(ContentConfigHashModel.class.getClassLoader());
        content = in.readParcelable(ContentSummaryHashModel.class.getClassLoader());
        id = in.readInt();
    }

    public BookConfigHashModel getBookConfig()
    {
        return bookConfig;
    }

    public void setBookConfig(BookConfigHashModel bookConfig)
    {
        this.bookConfig = bookConfig;
    }

    public ContentConfigHashModel getContentConfig()
    {
        return contentConfig;
    }

    public void setContentConfig(ContentConfigHashModel contentConfig)
    {
        this.contentConfig = contentConfig;
    }

    public ContentSummaryHashModel getContent()
    {
        return content;
    }

    public void setContent(ContentSummaryHashModel content)
    {
        this.content = content;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(bookConfig, flags);
        dest.writeParcelable(contentConfig, flags);
        dest.writeParcelable(content, flags);
        dest.writeInt(id);
    }

    public static final Creator<BookContentSummaryModel> CREATOR = new Creator<BookContentSummaryModel>()
    {
        public BookContentSummaryModel createFromParcel(Parcel in)
        {
            return new BookContentSummaryModel(in);
        }

        // Returns an array of nulls of the requested length for the framework to fill.
        public BookContentSummaryModel[] newArray(int size)
        {
            return new BookContentSummaryModel[size];
        }
    };
}
