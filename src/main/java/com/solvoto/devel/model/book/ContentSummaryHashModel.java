package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the content summary data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class ContentSummaryHashModel implements Parcelable {
    private String hash;
    private ContentSummaryModel data;

    public ContentSummaryHashModel() {
    }

    protected ContentSummaryHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(ContentSummaryModel.class.getClassLoader());
    }

    public ContentSummaryModel getData() {
        return data;
    }

    public void setData(ContentSummaryModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<ContentSummaryHashModel> CREATOR = new Creator<ContentSummaryHashModel>() {
        @Override
        public ContentSummaryHashModel createFromParcel(Parcel in) {
            return new ContentSummaryHashModel(in);
        }

        @Override
        public ContentSummaryHashModel[] newArray(int size) {
            return new ContentSummaryHashModel[size];
        }
    };
}
