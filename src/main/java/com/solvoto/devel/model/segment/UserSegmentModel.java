/*
 * Parcelable holder for a segment's id and title, written and read back in that order. The no-arg
 * constructor leaves id at 0 and title null until a parcel fills them.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user segment: id and title.
 */
public class UserSegmentModel implements Parcelable {
    private int id;
    private String title;

    public UserSegmentModel() {
    }

    /**
     * Reads the int, then the string, exactly as writeToParcel writes them; swapping the two would
     * misread the parcel.
     */
    protected UserSegmentModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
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
    }

    public static final Creator<UserSegmentModel> CREATOR = new Creator<UserSegmentModel>() {
        @Override
        public UserSegmentModel createFromParcel(Parcel in) {
            return new UserSegmentModel(in);
        }

        @Override
        public UserSegmentModel[] newArray(int size) {
            return new UserSegmentModel[size];
        }
    };
}
