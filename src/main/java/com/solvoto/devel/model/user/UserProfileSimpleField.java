/*
 * Parcels an id and a text value, in that order, for use as a combo option or in a change request.
 * Unlike most models here, it has setters, so a caller can build one before sending it.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and a text value: an option of a combo profile field, or a field's new value in a change
 * request.
 */
public class UserProfileSimpleField implements Parcelable {

    private int id;
    private String value;

    public UserProfileSimpleField() {
    }

    private UserProfileSimpleField(Parcel in) {
        // Must stay in step with writeToParcel: the int comes first, then the string.
        id = in.readInt();
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is not checked against the field's type; a caller writing a number or date passes
     * it as text.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeString accepts null, so an empty answer reads back as null rather than failing.
        dest.writeString(value);
    }

    public static final Creator<UserProfileSimpleField> CREATOR = new Creator<UserProfileSimpleField>() {
        @Override
        public UserProfileSimpleField createFromParcel(Parcel in) {
            return new UserProfileSimpleField(in);
        }

        @Override
        public UserProfileSimpleField[] newArray(int size) {
            return new UserProfileSimpleField[size];
        }
    };
}
