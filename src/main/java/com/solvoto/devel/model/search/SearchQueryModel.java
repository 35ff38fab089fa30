/*
 * Carries a search request's filter list and a flag for whether more results remain, parceled as
 * an int flag followed by the serialized list.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchQueryModel implements Parcelable {

    private boolean hasMore;

    private ArrayList<SearchFilterModel> filters;

    /**
     * Leaves filters null and hasMore false until they are set.
     */
    public SearchQueryModel() {

    }


    // Parcelling part

    private SearchQueryModel(Parcel p) {
        // Reads in the same order writeToParcel writes: the flag first as 1 or 0, then the list.
        // Any nonzero int reads as true.
        this.hasMore = p.readInt() != 0;

        this.filters = new ArrayList<>();
        this.filters = (ArrayList<SearchFilterModel>) p.readSerializable();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ArrayList<SearchFilterModel> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<SearchFilterModel> filters) {
        this.filters = filters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasMore ? 1 : 0);
        // Uses Java serialization for the whole ArrayList rather than a typed list.
        dest.writeSerializable(this.filters);
    }

    public static final Parcelable.Creator<SearchQueryModel> CREATOR = new Parcelable.Creator<SearchQueryModel>() {
        public SearchQueryModel createFromParcel(Parcel p) {
            return new SearchQueryModel(p);
        }

        public SearchQueryModel[] newArray(int size) {
            return new SearchQueryModel[size];
        }
    };
}
