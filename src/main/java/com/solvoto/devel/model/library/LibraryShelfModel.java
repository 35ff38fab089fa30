/*
 * Holds one library shelf, its id, title and full book list, and lets it be parceled with setters
 * for building it in code. Books travel as a typed list written as a count and then each book.
 * They are rebuilt on read with LibraryBookModel.CREATOR.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A library shelf with its books. A shelf without a positive id is told apart by its title.
 */
public class LibraryShelfModel implements Parcelable {
    private int id;
    private String title;
    private List<LibraryBookModel> books;

    public LibraryShelfModel() {
    }

    /**
     * Reads id, title, then the books, the order writeToParcel writes them.
     */
    protected LibraryShelfModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // readTypedList fills the list passed in, so books is never null after unparceling.
        books = new ArrayList<>();
        in.readTypedList(books, LibraryBookModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LibraryBookModel> getBooks() {
        return books;
    }

    /**
     * The list is stored as given. Later changes made through the caller's reference show up in
     * this shelf.
     */
    public void setBooks(List<LibraryBookModel> books) {
        this.books = books;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // The element CREATOR used on read must be LibraryBookModel's, because the list is written
        // as that type.
        dest.writeTypedList(books);
    }

    public static final Creator<LibraryShelfModel> CREATOR = new Creator<LibraryShelfModel>() {
        @Override
        public LibraryShelfModel createFromParcel(Parcel in) {
            return new LibraryShelfModel(in);
        }

        @Override
        public LibraryShelfModel[] newArray(int size) {
            return new LibraryShelfModel[size];
        }
    };
}
