package com.solvoto.devel.model.alert;

/**
 * Category of a site user's alerts. The id is what the alert requests send as categoryId;
 * RetrievePreferences keeps EVENT alerts apart and files every other id with MESSAGE.
 */
public enum AlertCategoryEnum {

    MESSAGE(1),
    EVENT(2);

    private int id;

    AlertCategoryEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
