/*
 * Holds one page of user queries plus a hasMore flag, and passes both through a Parcel.
 * writeToParcel writes the flag as an int, then the list with writeTypedList. The private
 * constructor reached through CREATOR reads them back in the same order, rebuilding each query
 * with UserQueryModel.CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserQueryListModel implements Parcelable {

    private boolean hasMore;
    private List<UserQueryModel> queries;

    public UserQueryListModel() {

    }

    private UserQueryListModel(Parcel in) {
        // The flag travels as an int, 1 for true and 0 for false, so any non-zero int reads back
        // as true.
        hasMore = in.readInt() != 0;
        queries = new ArrayList<>();
        in.readTypedList(queries, UserQueryModel.CREATOR);
    }

    public List<UserQueryModel> getQueries() {
        return queries;
    }

    public void setQueries(List<UserQueryModel> queries) {
        this.queries = queries;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeTypedList(queries);
    }

    public static final Parcelable.Creator<UserQueryListModel> CREATOR = new Parcelable.Creator<UserQueryListModel>() {
        @Override
        public UserQueryListModel createFromParcel(Parcel parcel) {
            return new UserQueryListModel(parcel);
        }

        @Override
        public UserQueryListModel[] newArray(int i) {
            return new UserQueryListModel[i];
        }
    };
}
