/*
 * Holds one community member and lets it be written to and rebuilt from an Android Parcel.
 * writeToParcel writes the id, first name, last name, user name and then the thumbnail as a nested
 * Parcelable. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.ImageModel;

/**
 * A member of a community: id, names, the user name used in mentions and the profile picture
 * thumbnail.
 */
public class CommunityUserModel implements Parcelable {
    private int id;
    private String firstName;
    private String lastName;
    private String username;
    private ImageModel profilePicThumbnail;

    public CommunityUserModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one read without moving its write
     * shifts every later value into the wrong field.
     */
    protected CommunityUserModel(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        username = in.readString();
        // The ImageModel class loader lets the Parcel find the nested type's CREATOR. A thumbnail
        // written as null comes back as null.
        profilePicThumbnail = in.readParcelable(ImageModel.class.getClassLoader());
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

    public String getUsername() {
        return username;
    }

    public ImageModel getProfilePicThumbnail() {
        return profilePicThumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(username);
        // The caller's flags are passed on, so the thumbnail is written under the same flags as
        // this object.
        dest.writeParcelable(profilePicThumbnail, flags);
    }

    public static final Creator<CommunityUserModel> CREATOR = new Creator<CommunityUserModel>() {
        @Override
        public CommunityUserModel createFromParcel(Parcel in) {
            return new CommunityUserModel(in);
        }

        @Override
        public CommunityUserModel[] newArray(int size) {
            return new CommunityUserModel[size];
        }
    };
}
