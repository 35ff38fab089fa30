package com.solvoto.devel.model.user;

/**
 * Visibility of a profile field to other users. Gson reads it by constant name.
 */
public enum UserProfileFieldAccessEnum {
    PUBLIC,
    PRIVATE
}
