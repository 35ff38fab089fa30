/*
 * Carries one chapter as an Android Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel writes id, title and pages in that order, and the protected Parcel constructor
 * reads them in the same order, so a field added to one must be added to the other at the same
 * place.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a book's content: its id, its title and its pages in order.
 */
public class ContentChapterModel implements Parcelable {

    private int id;
    private String title;
    private List<ContentChapterPageModel> pages;

    public ContentChapterModel() {
    }

    protected ContentChapterModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // A fresh list, so pages is never null after unparcelling.
        pages = new ArrayList<>();
        in.readTypedList(pages, ContentChapterPageModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ContentChapterPageModel> getPages() {
        return pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeTypedList(pages);
    }

    /**
     * Android finds CREATOR by reflection when unparcelling this class, and ContentModel passes it
     * to readTypedList to rebuild each chapter.
     */
    public static final Creator<ContentChapterModel> CREATOR = new Creator<ContentChapterModel>() {
        @Override
        public ContentChapterModel createFromParcel(Parcel in) {
            return new ContentChapterModel(in);
        }

        @Override
        public ContentChapterModel[] newArray(int size) {
            return new ContentChapterModel[size];
        }
    };
}
