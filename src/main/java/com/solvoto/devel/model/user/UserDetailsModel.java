package com.solvoto.devel.model.user;

import com.solvoto.devel.model.book.ImageModel;

/**
 * The current user's own details as the profile screen shows them.
 */
public class UserDetailsModel {

    private String firstName;
    private String lastName;
    private ImageModel profilePicThumbnail;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ImageModel getProfilePicThumbnail() {
        return profilePicThumbnail;
    }
}
