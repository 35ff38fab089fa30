package com.solvoto.devel.model.community;

/**
 * Types of community. Callers compare getId() with the communityTypeId that comes with calls and
 * push notifications; an id matching none of these is a plain community topic.
 */
public enum CommnityTypeEnum {
    FORUM(2),
    DIRECT_MESSAGE(3),
    SUPPORT(4);

    private int id;

    CommnityTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
