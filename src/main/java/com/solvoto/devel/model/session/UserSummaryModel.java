/*
 * Read-only user summary that can be parcelled: the Parcel constructor and writeToParcel handle
 * id, first name, last name and name in the same order, and only getters are exposed.
 */
package com.solvoto.devel.model.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of a user as other models carry it: id, first and last name, and the full name.
 */
public class UserSummaryModel implements Parcelable {
    private int id;
    private String firstName;
    private String lastName;
    /**
     * Kept as its own field, not built from firstName and lastName, so getName returns whatever
     * was read, even if it differs from the two parts.
     */
    private String name;

    public UserSummaryModel() {
    }

    /**
     * Protected, so subclasses can also build from a parcel; CREATOR is the usual entry point.
     */
    protected UserSummaryModel(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(name);
    }

    public static final Creator<UserSummaryModel> CREATOR = new Creator<UserSummaryModel>() {
        @Override
        public UserSummaryModel createFromParcel(Parcel in) {
            return new UserSummaryModel(in);
        }

        @Override
        public UserSummaryModel[] newArray(int size) {
            return new UserSummaryModel[size];
        }
    };
}
