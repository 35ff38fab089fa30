/*
 * Wraps a list of book content summaries so the whole list can be parceled as one object:
 * writeToParcel writes it with writeTypedList, and the Parcel constructor reads it back into a new
 * ArrayList through BookContentSummaryModel.CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BookContentSummaryListModel implements Parcelable
{

    /**
     * Null after the no-argument constructor until setBooks runs; the getter returns the stored
     * list, not a copy.
     */
    private List<BookContentSummaryModel> books;

    public BookContentSummaryListModel()
    {
    }

    public List<BookContentSummaryModel> getBooks()
    {
        return books;
    }

    public void setBooks(List<BookContentSummaryModel> books)
    {
        this.books = books;
    }

    /**
     * Starts from an empty ArrayList, so books is non-null after unparceling.
     */
    public BookContentSummaryListModel(Parcel in)
    {
        books = new ArrayList<BookContentSummaryModel>();
        in.readTypedList(books, BookContentSummaryModel.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(books);
    }

    /**
     * Rebuilds instances from a Parcel and allocates arrays for Parcel code that needs them.
     */
    public static final Parcelable.Creator<BookContentSummaryListModel> CREATOR = new Parcelable.Creator<BookContentSummaryListModel>() {
        public BookContentSummaryListModel createFromParcel(Parcel in) {
            return new BookContentSummaryListModel(in);
        }

        public BookContentSummaryListModel[] newArray(int size){
            return new BookContentSummaryListModel[size];
        }
    };
}
