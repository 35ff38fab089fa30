/*
 * Holds book layout settings: a column count, a display type, a hide-titles flag and a layout
 * type, each stored as a nullable object. The getters return the stored values, except that
 * isHideTitles turns an unset flag into false.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Book layout settings. Nothing is written to or read from a parcel.
 */
public class ContentConfigLayoutModel implements Parcelable {

    /**
     * The boxed Integer and Boolean let a field be unset (null), which is distinct from 0 or
     * false.
     */
    private Integer columnCount;

    private ContentConfigLayoutDisplayTypeEnum displayType;

    private Boolean hideTitles;

    private ContentConfigLayoutTypeEnum type;

    public ContentConfigLayoutModel() {

    }

    //region Getters / Setters

    public Integer getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(Integer columnCount) {
        this.columnCount = columnCount;
    }

    public ContentConfigLayoutDisplayTypeEnum getDisplayType() {
        return displayType;
    }

    public void setDisplayType(ContentConfigLayoutDisplayTypeEnum displayType) {
        this.displayType = displayType;
    }

    public boolean isHideTitles() {
        // A new instance has hideTitles null, so this returns false. After setHideTitles(true), it
        // returns true.
        return (hideTitles == null) ? false : hideTitles;
    }

    public void setHideTitles(boolean hideTitles) {
        // The primitive argument is autoboxed, so once this setter has run the field is not null.
        this.hideTitles = hideTitles;
    }

    public ContentConfigLayoutTypeEnum getType() {
        return type;
    }

    public void setType(ContentConfigLayoutTypeEnum type) {
        this.type = type;
    }

    //endregion

    // BEGIN PARCELABLE IMPLEMENTATION

    public ContentConfigLayoutModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Instances built here read no bytes from the parcel and hold null in every field.
     */
    public static final Creator<ContentConfigLayoutModel> CREATOR = new Creator<ContentConfigLayoutModel>() {
        @Override
        public ContentConfigLayoutModel createFromParcel(Parcel in) {
            return new ContentConfigLayoutModel(in);
        }

        @Override
        public ContentConfigLayoutModel[] newArray(int size) {
            return new ContentConfigLayoutModel[size];
        }
    };

    // END PARCELABLE IMPLEMENTATION
}
