/*
 * Carries a chapter of the content summary as an Android Parcelable: a title and a typed list of
 * page summaries. writeToParcel writes the title before the list, and the Parcel constructor reads
 * them in that order. Each page is rebuilt through ContentChapterPageSummaryModel.CREATOR, so that
 * class must itself be a Parcelable with a CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter in a content summary: its title and the summaries of its pages.
 */
public class ContentChapterSummaryModel implements Parcelable {

    private String title;
    private List<ContentChapterPageSummaryModel> pages;

    public ContentChapterSummaryModel() {
    }

    protected ContentChapterSummaryModel(Parcel in) {
        title = in.readString();
        // A fresh list, so pages is never null after unparcelling.
        pages = new ArrayList<>();
        in.readTypedList(pages, ContentChapterPageSummaryModel.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public List<ContentChapterPageSummaryModel> getPages() {
        return pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // writeTypedList writes each page without its class name, which is why the reader must
        // name the page CREATOR itself.
        dest.writeTypedList(pages);
    }

    public static final Creator<ContentChapterSummaryModel> CREATOR = new Creator<ContentChapterSummaryModel>() {
        @Override
        public ContentChapterSummaryModel createFromParcel(Parcel in) {
            return new ContentChapterSummaryModel(in);
        }

        @Override
        public ContentChapterSummaryModel[] newArray(int size) {
            return new ContentChapterSummaryModel[size];
        }
    };
}
