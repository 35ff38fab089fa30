/*
 * Enumerates search filter kinds, each with a numeric id, and parcels them by ordinal.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

public enum SearchFilterTypeEnum implements Parcelable {
    TEXT(1),
    BOOK_ID(2),
    FEATURE_ID(3),
    INCLUDE_BOOKS_FOR_SALE(4),
    COMMUNITY_TOPIC_ID(5),
    INCLUDE_BOOKS_IN_USER_LIBRARY(6),
    INCLUDE_ONLY_RESULTS_WITH_LOCATIONS(7),
    LOCATION_LATITUDE(8),
    LOCATION_LONGITUDE(9),
    LOCATION_DISTANCE_LAT(10),
    LOCATION_DISTANCE_LON(11),
    DATE_START(12),
    DATE_END(13);

    protected int id;

    private SearchFilterTypeEnum(Integer id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Mutates the shared constant for all users; findById follows the new id, while parceling,
     * which uses ordinals, does not.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Linear scan over all constants; an unmatched id, such as 0 or 14, returns TEXT.
     */
    public static SearchFilterTypeEnum findById(int id) {
        SearchFilterTypeEnum[] sftes = SearchFilterTypeEnum.values();
        for (SearchFilterTypeEnum sfte : sftes) {
            if (sfte.getId() == id) {
                return sfte;
            }
        }

        return SearchFilterTypeEnum.TEXT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so adding constants anywhere but the end changes how a
        // parcel written before the change decodes.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SearchFilterTypeEnum> CREATOR = new Parcelable.Creator<SearchFilterTypeEnum>() {
        public SearchFilterTypeEnum createFromParcel(Parcel in) {
            // Indexes values() directly, so an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return SearchFilterTypeEnum.values()[in.readInt()];
        }

        public SearchFilterTypeEnum[] newArray(int size) {
            return new SearchFilterTypeEnum[size];
        }
    };
}
