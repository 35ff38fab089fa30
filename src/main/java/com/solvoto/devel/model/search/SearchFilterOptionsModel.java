/*
 * Wraps a list of search filter options so it can be passed through an Android Parcel as a typed
 * list.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterOptionsModel implements Parcelable {

    private List<SearchFilterOptionModel> filters;

    /**
     * Leaves filters null until setFilters is called.
     */
    public SearchFilterOptionsModel() {

    }

    // Parcelling part
    private SearchFilterOptionsModel(Parcel p) {
        this.filters = new ArrayList<>();
        // Fills a fresh list element by element using the element type's CREATOR, matching
        // writeTypedList in writeToParcel.
        p.readTypedList(this.filters, SearchFilterOptionModel.CREATOR);
    }

    public List<SearchFilterOptionModel> getFilters() {
        return filters;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible here.
     */
    public void setFilters(List<SearchFilterOptionModel> filters) {
        this.filters = filters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.filters);
    }

    public static final Parcelable.Creator<SearchFilterOptionsModel> CREATOR = new Parcelable.Creator<SearchFilterOptionsModel>() {
        public SearchFilterOptionsModel createFromParcel(Parcel p) {
            return new SearchFilterOptionsModel(p);
        }

        public SearchFilterOptionsModel[] newArray(int size) {
            return new SearchFilterOptionsModel[size];
        }
    };
}
