/*
 * Holds one book as listed in a library: its numeric id, per-user state, book and content
 * configuration, content summary and the name of its shelf. writeToParcel and the Parcel
 * constructor exchange these in one fixed order: id, userState, bookConfig, content,
 * contentConfig, shelfName. Each nested object goes through writeParcelable and readParcelable, so
 * it carries its own class name. Any added field must be written and read at the same position on
 * both sides, or every later field is misread.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentSummaryHashModel;
import com.solvoto.devel.model.user.BookUserStateModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;

public class LibraryBookModel implements Parcelable {

    private int id;
    private BookUserStateResponseHashModel userState;
    private BookConfigHashModel bookConfig;
    private ContentSummaryHashModel content;
    private ContentConfigHashModel contentConfig;
    /**
     * Plain string passed with writeString and readString, so a null shelf name survives the round
     * trip.
     */
    private String shelfName;

    public LibraryBookModel() {

    }

    /**
     * Each readParcelable call takes the class loader used to find the nested object's class from
     * the name written with it. A null field written by writeParcelable comes back as null.
     */
    protected LibraryBookModel(Parcel in) {
        id = in.readInt();
        userState = in.readParcelable(BookUserStateModel.class.getClassLoader());
        bookConfig = in.readParcelable(BookConfigHashModel.class.getClassLoader());
        content = in.readParcelable(ContentSummaryHashModel.class.getClassLoader());
        contentConfig = in.readParcelable(ContentConfigHashModel.class.getClassLoader());
        shelfName = in.readString();
    }

    public static final Creator<LibraryBookModel> CREATOR = new Creator<LibraryBookModel>() {
        @Override
        public LibraryBookModel createFromParcel(Parcel in) {
            return new LibraryBookModel(in);
        }

        @Override
        public LibraryBookModel[] newArray(int size) {
            return new LibraryBookModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BookUserStateResponseHashModel getUserState() {
        return userState;
    }

    public void setUserState(BookUserStateResponseHashModel userState) {
        this.userState = userState;
    }

    public BookConfigHashModel getBookConfig() {
        return bookConfig;
    }

    public void setBookConfig(BookConfigHashModel bookConfig) {
        this.bookConfig = bookConfig;
    }

    public ContentSummaryHashModel getContent() {
        return content;
    }

    public void setContent(ContentSummaryHashModel content) {
        this.content = content;
    }

    public ContentConfigHashModel getContentConfig() {
        return contentConfig;
    }

    public void setContentConfig(ContentConfigHashModel contentConfig) {
        this.contentConfig = contentConfig;
    }

    public String getShelfName() {
        return shelfName;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags value is passed down to every nested object, so each one sees the same write
     * context as this one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(userState, flags);
        dest.writeParcelable(bookConfig, flags);
        dest.writeParcelable(content, flags);
        dest.writeParcelable(contentConfig, flags);
        dest.writeString(shelfName);
    }
}
