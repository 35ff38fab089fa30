/*
 * Parcelable profile field: writeToParcel writes eight values in one fixed order, ending with the
 * option list, and the Parcel constructor reads them back the same way. value is the only field
 * with a setter, so it is the only part callers can change after the field is loaded.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.user.UserProfileSimpleField;

import java.util.ArrayList;
import java.util.List;

/**
 * A site profile field of the user: id, input type id (UserProfileConfigInputTypeEnum), name,
 * description, whether it is required, the current value, the default value and, for combos, the
 * options.
 */
public class UserSiteProfileFieldModel implements Parcelable {
    private int id;
    /**
     * Stored as a plain int, not an enum, so an id with no matching constant is kept as it is and
     * left for callers to handle.
     */
    private int typeId;
    private String name;
    private String description;
    private boolean required;
    /**
     * The current value is a string for every input type; it may differ from defaultValue, and
     * setValue changes only this field.
     */
    private String value;
    private String defaultValue;
    private List<UserProfileSimpleField> options;

    public UserSiteProfileFieldModel() {
    }

    protected UserSiteProfileFieldModel(Parcel in) {
        id = in.readInt();
        typeId = in.readInt();
        name = in.readString();
        description = in.readString();
        // required travels as an int, 1 or 0, and any non-zero value reads back as true.
        required = in.readInt() != 0;
        value = in.readString();
        defaultValue = in.readString();
        // Always a new non-null list after unparcelling, filled through
        // UserProfileSimpleField.CREATOR; for fields without options it may stay empty.
        options = new ArrayList<>();
        in.readTypedList(options, UserProfileSimpleField.CREATOR);
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<UserProfileSimpleField> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(required ? 1 : 0);
        dest.writeString(value);
        dest.writeString(defaultValue);
        dest.writeTypedList(options);
    }

    public static final Creator<UserSiteProfileFieldModel> CREATOR = new Creator<UserSiteProfileFieldModel>() {
        @Override
        public UserSiteProfileFieldModel createFromParcel(Parcel in) {
            return new UserSiteProfileFieldModel(in);
        }

        @Override
        public UserSiteProfileFieldModel[] newArray(int size) {
            return new UserSiteProfileFieldModel[size];
        }
    };
}
