package com.solvoto.devel.model.site;

/**
 * Types of site feature. getId() is compared with the typeId of the site's features
 * (SiteFeatureModel).
 */
public enum SiteFeatureTypeEnum {
    LIBRARY_PROFILE_FIELDS(1);

    private int id;

    SiteFeatureTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
