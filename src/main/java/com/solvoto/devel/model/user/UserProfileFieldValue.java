package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's answer to one profile field, and whether it is shared with the viewing contact. value
 * is untyped: a String, Boolean or number as the field's type needs (Gson gives numbers as
 * Double).
 */
public class UserProfileFieldValue implements Parcelable {

    private int fieldId;
    private Object value;
    private UserProfileFieldSharedStatusEnum sharedStatus;

    public UserProfileFieldValue() {
    }

    /**
     * Reads fieldId, value and sharedStatus in writeToParcel's order.
     */
    private UserProfileFieldValue(Parcel in) {
        fieldId = in.readInt();
        value = in.readValue(UserProfileFieldValue.class.getClassLoader());
        sharedStatus = (UserProfileFieldSharedStatusEnum) in.readSerializable();
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public UserProfileFieldSharedStatusEnum getSharedStatus() {
        return sharedStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fieldId);
        dest.writeValue(value);
        dest.writeSerializable(sharedStatus);
    }

    public static final Creator<UserProfileFieldValue> CREATOR = new Creator<UserProfileFieldValue>() {
        @Override
        public UserProfileFieldValue createFromParcel(Parcel in) {
            return new UserProfileFieldValue(in);
        }

        @Override
        public UserProfileFieldValue[] newArray(int size) {
            return new UserProfileFieldValue[size];
        }
    };
}
