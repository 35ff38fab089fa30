/*
 * Carries a book's site attributes as an Android Parcelable, holding just the category string.
 * writeToParcel and the Parcel constructor write and read that one string, so any added field must
 * be written and read at the same position in both.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Site-level attributes of a book (the "siteConfig" of a book config), such as the store category
 * it is listed under.
 */
public class SiteBookAttributesModel implements Parcelable {

    private String category;

    public SiteBookAttributesModel() {
    }

    protected SiteBookAttributesModel(Parcel in) {
        category = in.readString();
    }

    /**
     * May be null, since writeString keeps a null through a parcel.
     */
    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
    }

    public static final Creator<SiteBookAttributesModel> CREATOR = new Creator<SiteBookAttributesModel>() {
        @Override
        public SiteBookAttributesModel createFromParcel(Parcel in) {
            return new SiteBookAttributesModel(in);
        }

        @Override
        public SiteBookAttributesModel[] newArray(int size) {
            return new SiteBookAttributesModel[size];
        }
    };
}
