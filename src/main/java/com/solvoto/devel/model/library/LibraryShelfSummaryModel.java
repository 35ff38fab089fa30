package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a library shelf: id, title and book summaries. The general shelf comes with a null id
 * and a null title, so the id is an Integer.
 */
public class LibraryShelfSummaryModel implements Parcelable {
    private Integer id;
    private String title;
    private List<LibraryBookSummaryModel> books;

    public LibraryShelfSummaryModel() {
    }

    protected LibraryShelfSummaryModel(Parcel in) {
        // A flag tells a null id from a written one.
        id = in.readInt() != 0 ? in.readInt() : null;
        title = in.readString();
        books = new ArrayList<>();
        in.readTypedList(books, LibraryBookSummaryModel.CREATOR);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LibraryBookSummaryModel> getBooks() {
        return books;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeInt(id);
        }
        dest.writeString(title);
        dest.writeTypedList(books);
    }

    public static final Creator<LibraryShelfSummaryModel> CREATOR = new Creator<LibraryShelfSummaryModel>() {
        @Override
        public LibraryShelfSummaryModel createFromParcel(Parcel in) {
            return new LibraryShelfSummaryModel(in);
        }

        @Override
        public LibraryShelfSummaryModel[] newArray(int size) {
            return new LibraryShelfSummaryModel[size];
        }
    };
}
