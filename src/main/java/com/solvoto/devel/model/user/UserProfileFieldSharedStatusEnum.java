package com.solvoto.devel.model.user;

/**
 * Whether a user's profile field is shared with a contact. Gson reads it by constant name; a
 * field access request sends getId() as its state.
 */
public enum UserProfileFieldSharedStatusEnum {
    NONE(0),
    REQUESTED(1),
    SHARED(2);

    private int id;

    UserProfileFieldSharedStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
