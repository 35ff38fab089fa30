/*
 * Wraps a list of chapter summaries so it can pass through an Android Parcel. The list is written
 * as a typed list and rebuilt with the chapter summary CREATOR.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContentSummaryModel implements Parcelable
{
    private List<ContentChapterSummaryModel> chapters;

    public ContentSummaryModel()
    {
    }

    public ContentSummaryModel(Parcel parcel)
    {
        // The list is created empty first because readTypedList fills an existing list rather than
        // returning one.
        chapters = new ArrayList<>();
        parcel.readTypedList(chapters, ContentChapterSummaryModel.CREATOR);
    }

    public List<ContentChapterSummaryModel> getChapters()
    {
        return chapters;
    }

    public void setChapters(List<ContentChapterSummaryModel> chapters)
    {
        this.chapters = chapters;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Chapters are written as a typed list so the constructor can read them back one element
        // at a time with the matching CREATOR.
        parcel.writeTypedList(chapters);
    }

    public static final Parcelable.Creator<ContentSummaryModel> CREATOR = new Parcelable.Creator<ContentSummaryModel>()
    {
        @Override
        public ContentSummaryModel createFromParcel(Parcel parcel)
        {
            return new ContentSummaryModel(parcel);
        }

        @Override
        public ContentSummaryModel[] newArray(int i)
        {
            return new ContentSummaryModel[i];
        }
    };
}
