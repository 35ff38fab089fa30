/*
 * Carries no fields. Writing it to a Parcel adds nothing, and reading it back consumes nothing and
 * yields a fresh empty instance.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One filter option of SearchFilterOptionsModel. No caller reads its values.
 */
public class SearchFilterOptionModel implements Parcelable {

    public SearchFilterOptionModel() {
    }

    /**
     * Reads nothing, matching writeToParcel. Any field added later must be read here and written
     * there in the same position.
     */
    protected SearchFilterOptionModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Lets Android rebuild instances and arrays when a parceled container holds these options.
     */
    public static final Creator<SearchFilterOptionModel> CREATOR = new Creator<SearchFilterOptionModel>() {
        @Override
        public SearchFilterOptionModel createFromParcel(Parcel in) {
            return new SearchFilterOptionModel(in);
        }

        @Override
        public SearchFilterOptionModel[] newArray(int size) {
            return new SearchFilterOptionModel[size];
        }
    };
}
