package com.solvoto.devel.model.user;

/**
 * The user's answer to a book's location sharing request. Callers compare getId() with
 * UserLocationStatusModel.getUserLocationApprovalAndroid().
 */
public enum LocationApprovalTypeEnum {
    APPROVED(1);

    private int id;

    LocationApprovalTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
