package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One query of a BookSearchQueryListResponseModel. No caller reads a query's fields, so it holds
 * none and writes nothing to a parcel.
 */
public class BookSearchQueryModel implements Parcelable {

    public BookSearchQueryModel() {
    }

    protected BookSearchQueryModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BookSearchQueryModel> CREATOR = new Creator<BookSearchQueryModel>() {
        @Override
        public BookSearchQueryModel createFromParcel(Parcel in) {
            return new BookSearchQueryModel(in);
        }

        @Override
        public BookSearchQueryModel[] newArray(int size) {
            return new BookSearchQueryModel[size];
        }
    };
}
