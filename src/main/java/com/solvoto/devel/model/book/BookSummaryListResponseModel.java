/*
 * Wraps a list of book config hash entries so it can cross Android parcels. The list is written
 * and read as a typed list through BookConfigHashModel.CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookSummaryListResponseModel implements Parcelable {

    private ArrayList<BookConfigHashModel> bookConfigs;

    public BookSummaryListResponseModel() {
    }

    public ArrayList<BookConfigHashModel> getBookConfigs() {
        return bookConfigs;
    }

    public void setBookConfigs(ArrayList<BookConfigHashModel> bookConfigs) {
        this.bookConfigs = bookConfigs;
    }

    //region Parcelable implementation

    private BookSummaryListResponseModel(Parcel in) {

        // readTypedList fills the list it is given, so an empty list is made first. The creator
        // passed here must build the same type that writeTypedList below wrote.
        bookConfigs = new ArrayList<>();
        in.readTypedList(bookConfigs, BookConfigHashModel.CREATOR);
    }

    public static final Creator<BookSummaryListResponseModel> CREATOR = new Creator<BookSummaryListResponseModel>() {
        @Override
        public BookSummaryListResponseModel createFromParcel(Parcel in) {
            return new BookSummaryListResponseModel(in);
        }

        @Override
        public BookSummaryListResponseModel[] newArray(int size) {
            return new BookSummaryListResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, and the Parcel constructor reads back exactly this one
        // typed list.
        dest.writeTypedList(bookConfigs);
    }

    //endregion
}
