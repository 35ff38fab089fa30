package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chapter of a book summary (BookSummaryModel.getChapters()). No caller reads a chapter's
 * fields, so it holds none and writes nothing to a parcel.
 */
public class ChapterSummaryModel implements Parcelable {

    public ChapterSummaryModel() {
    }

    protected ChapterSummaryModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ChapterSummaryModel> CREATOR = new Creator<ChapterSummaryModel>() {
        @Override
        public ChapterSummaryModel createFromParcel(Parcel in) {
            return new ChapterSummaryModel(in);
        }

        @Override
        public ChapterSummaryModel[] newArray(int size) {
            return new ChapterSummaryModel[size];
        }
    };
}
