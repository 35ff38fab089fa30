/*
 * Describes one profile field and travels between components as a Parcelable. writeToParcel writes
 * eight fields in a fixed order, each with a method suited to its kind: plain writes for id, name,
 * description and defaultValue, a Parcelable for the input type, an int for required, a typed list
 * for options and Java serialization for visibility. The private constructor reads them back in
 * exactly that order, so the two must change together.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a book's user data profile: its input type, texts, whether an answer is required,
 * a default value, the options of a combo field and its visibility to other users.
 */
public class UserProfileFieldConfigModel implements Parcelable {

    private int id;
    private String name;
    private String description;
    private UserProfileConfigInputTypeEnum type;
    private boolean required;
    private String defaultValue;
    /**
     * Filled only for combo fields; for other input types it may be empty.
     */
    private List<UserProfileSimpleField> options;
    private UserProfileFieldAccessEnum visibility;

    public UserProfileFieldConfigModel() {
    }

    /**
     * Reads in writeToParcel's order. options is never null after unparcelling.
     */
    private UserProfileFieldConfigModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // readParcelable needs the enum's class loader to resolve the class name that
        // writeParcelable stored.
        type = in.readParcelable(UserProfileConfigInputTypeEnum.class.getClassLoader());
        // Parcel has no boolean read here, so required travels as an int: 1 for true and 0 for
        // false, and any non-zero value reads back as true.
        required = in.readInt() != 0;
        defaultValue = in.readString();
        options = new ArrayList<UserProfileSimpleField>();
        in.readTypedList(options, UserProfileSimpleField.CREATOR);
        // The cast is needed because readSerializable returns Serializable; Java enums are
        // serializable by the language, and null reads back as null.
        visibility = (UserProfileFieldAccessEnum) in.readSerializable();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public UserProfileConfigInputTypeEnum getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<UserProfileSimpleField> getOptions() {
        return options;
    }

    public UserProfileFieldAccessEnum getVisibility() {
        return visibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeParcelable(type, flags);
        dest.writeInt(required ? 1 : 0);
        dest.writeString(defaultValue);
        dest.writeTypedList(options);
        // Visibility is serialized, not parcelled, because UserProfileFieldAccessEnum does not
        // implement Parcelable.
        dest.writeSerializable(visibility);
    }

    public static final Creator<UserProfileFieldConfigModel> CREATOR = new Creator<UserProfileFieldConfigModel>() {
        @Override
        public UserProfileFieldConfigModel createFromParcel(Parcel in) {
            return new UserProfileFieldConfigModel(in);
        }

        @Override
        public UserProfileFieldConfigModel[] newArray(int size) {
            return new UserProfileFieldConfigModel[size];
        }
    };
}
