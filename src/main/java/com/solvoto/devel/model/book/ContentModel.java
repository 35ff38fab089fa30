/*
 * Carries a book's whole content as an Android Parcelable holding only the chapter list. The list
 * is written as a typed list and read back through ContentChapterModel.CREATOR, which in turn
 * unparcels each chapter's pages, so a whole content tree crosses a parcel in one call.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a book: its chapters, each with its pages.
 */
public class ContentModel implements Parcelable {

    private List<ContentChapterModel> chapters;

    public ContentModel() {
    }

    protected ContentModel(Parcel in) {
        // A fresh list, so chapters is never null after unparcelling.
        chapters = new ArrayList<>();
        in.readTypedList(chapters, ContentChapterModel.CREATOR);
    }

    public List<ContentChapterModel> getChapters() {
        return chapters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested chapters and their pages all go into this one parcel.
        dest.writeTypedList(chapters);
    }

    public static final Creator<ContentModel> CREATOR = new Creator<ContentModel>() {
        @Override
        public ContentModel createFromParcel(Parcel in) {
            return new ContentModel(in);
        }

        @Override
        public ContentModel[] newArray(int size) {
            return new ContentModel[size];
        }
    };
}
