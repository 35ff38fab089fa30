/*
 * Holds one page of user segments plus a hasMore flag, for Parcel transport. writeToParcel stores
 * the flag as an int, then the segments with writeTypedList. The private constructor reached
 * through CREATOR reads the same two items in the same order.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserSegmentListModel implements Parcelable {

    private boolean hasMore;
    private List<UserSegmentModel> segments;

    public UserSegmentListModel() {

    }

    private UserSegmentListModel(Parcel in) {
        // The boolean is encoded as 1 or 0, so reading compares against 0 rather than 1.
        hasMore = in.readInt() != 0;
        segments = new ArrayList<>();
        // The new list is filled in place by readTypedList, using UserSegmentModel.CREATOR for
        // each element.
        in.readTypedList(segments, UserSegmentModel.CREATOR);
    }

    public List<UserSegmentModel> getSegments() {
        return segments;
    }

    public void setSegments(List<UserSegmentModel> segments) {
        this.segments = segments;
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
        dest.writeTypedList(segments);
    }

    /**
     * Creator here means Parcelable.Creator. It can be named without qualification because this
     * class implements Parcelable.
     */
    public static final Creator<UserSegmentListModel> CREATOR = new Creator<UserSegmentListModel>() {
        @Override
        public UserSegmentListModel createFromParcel(Parcel parcel) {
            return new UserSegmentListModel(parcel);
        }

        @Override
        public UserSegmentListModel[] newArray(int i) {
            return new UserSegmentListModel[i];
        }
    };
}
