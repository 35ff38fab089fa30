/*
 * Parcelable account record: the id and three name strings are written and read in one fixed
 * order, and there are setters for the id and both name parts.
 */
package com.solvoto.devel.model.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user account: id, first and last name, and the display name.
 */
public class UserModel implements Parcelable {
    private int id;
    private String firstName;
    private String lastName;
    /**
     * There is no setter for this field, and setFirstName and setLastName leave it unchanged, so
     * after the name parts are edited it may no longer match them.
     */
    private String displayName;

    public UserModel() {
    }

    /**
     * Reads the int first, then firstName, lastName and displayName, matching writeToParcel; a
     * Parcel stores values without names, so any reordering would shift every field.
     */
    protected UserModel(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(displayName);
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
