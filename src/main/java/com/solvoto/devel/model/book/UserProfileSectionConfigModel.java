package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.user.UserProfileFieldConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a book's user data profile: an optional header and the fields shown under it.
 */
public class UserProfileSectionConfigModel implements Parcelable {

    private String header;
    private List<UserProfileFieldConfigModel> fields;

    public UserProfileSectionConfigModel() {
    }

    protected UserProfileSectionConfigModel(Parcel in) {
        header = in.readString();
        // A fresh list, so fields is never null after unparcelling. The loader resolves the class
        // that writeList stored with each element.
        fields = new ArrayList<>();
        in.readList(fields, UserProfileFieldConfigModel.class.getClassLoader());
    }

    public String getHeader() {
        return header;
    }

    public List<UserProfileFieldConfigModel> getFields() {
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeList(fields);
    }

    public static final Creator<UserProfileSectionConfigModel> CREATOR = new Creator<UserProfileSectionConfigModel>() {
        @Override
        public UserProfileSectionConfigModel createFromParcel(Parcel in) {
            return new UserProfileSectionConfigModel(in);
        }

        @Override
        public UserProfileSectionConfigModel[] newArray(int size) {
            return new UserProfileSectionConfigModel[size];
        }
    };
}
