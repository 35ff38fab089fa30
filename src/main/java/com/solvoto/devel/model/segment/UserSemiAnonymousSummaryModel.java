/*
 * Carries one display name through a Parcel, so a list of these can be handed between components;
 * writeToParcel and the Parcel constructor each touch only the single string field.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user in a segment's user list: the display name only, no contact details.
 */
public class UserSemiAnonymousSummaryModel implements Parcelable {
    private String displayName;

    public UserSemiAnonymousSummaryModel() {
    }

    protected UserSemiAnonymousSummaryModel(Parcel in) {
        // readString returns null when null was written, so a missing display name comes back as
        // null rather than as an empty string.
        displayName = in.readString();
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(displayName);
    }

    public static final Creator<UserSemiAnonymousSummaryModel> CREATOR = new Creator<UserSemiAnonymousSummaryModel>() {
        @Override
        public UserSemiAnonymousSummaryModel createFromParcel(Parcel in) {
            return new UserSemiAnonymousSummaryModel(in);
        }

        @Override
        public UserSemiAnonymousSummaryModel[] newArray(int size) {
            return new UserSemiAnonymousSummaryModel[size];
        }
    };
}
