/*
 * Holds a query id and a list of book search queries, and carries both across Android parcels.
 * writeToParcel writes the id and then the list. The private Parcel constructor, called through
 * CREATOR, reads them back in that same order, so the two methods must change together.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BookSearchQueryListResponseModel implements Parcelable {

    private int queryId;

    private List<BookSearchQueryModel> queries;

    public BookSearchQueryListResponseModel() {

    }

    public int getQueryId() {
        return queryId;
    }

    public void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    public List<BookSearchQueryModel> getQueries() {
        return queries;
    }

    public void setQueries(List<BookSearchQueryModel> queries) {
        this.queries = queries;
    }

    // BEGIN PARCELABLE IMPLEMENTATION

    private BookSearchQueryListResponseModel(Parcel in) {
        // The int id comes first, because writeToParcel writes it before the list.
        queryId = in.readInt();

        // readList adds to the list it is handed, so a new empty list is made first. Each element
        // is resolved through the BookSearchQueryModel class loader.
        queries = new ArrayList<BookSearchQueryModel>();
        in.readList(queries, BookSearchQueryModel.class.getClassLoader());
    }

    public static final Creator<BookSearchQueryListResponseModel> CREATOR = new Creator<BookSearchQueryListResponseModel>() {
        @Override
        public BookSearchQueryListResponseModel createFromParcel(Parcel in) {
            return new BookSearchQueryListResponseModel(in);
        }

        @Override
        public BookSearchQueryListResponseModel[] newArray(int size) {
            return new BookSearchQueryListResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(queryId);
        dest.writeList(queries);
    }

    // END PARCELABLE IMPLEMENTATION

}
