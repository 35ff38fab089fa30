/*
 * Parcelable site summary: writeToParcel writes the five fields in the order id, title, logo URL,
 * background colour and store flag, the Parcel constructor reads them back in that order, and the
 * class exposes only getters.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of a site: id, title, logo URL, background colour (hex without the leading #) and
 * whether it has a store.
 */
public class SiteSummaryModel implements Parcelable {
    private int id;
    private String title;
    private String logoUrl;
    private String backgroundColor;
    private boolean storeAvailable;

    public SiteSummaryModel() {
    }

    protected SiteSummaryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // logoUrl and backgroundColor may be null; readString gives back null for a written null,
        // so callers need to check before use.
        logoUrl = in.readString();
        backgroundColor = in.readString();
        // storeAvailable travels as an int: writeToParcel stores 1 for true and 0 for false, and
        // here any non-zero int counts as true.
        storeAvailable = in.readInt() != 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isStoreAvailable() {
        return storeAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(logoUrl);
        dest.writeString(backgroundColor);
        dest.writeInt(storeAvailable ? 1 : 0);
    }

    public static final Creator<SiteSummaryModel> CREATOR = new Creator<SiteSummaryModel>() {
        @Override
        public SiteSummaryModel createFromParcel(Parcel in) {
            return new SiteSummaryModel(in);
        }

        @Override
        public SiteSummaryModel[] newArray(int size) {
            return new SiteSummaryModel[size];
        }
    };
}
