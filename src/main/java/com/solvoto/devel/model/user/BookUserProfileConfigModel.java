/*
 * Wraps the list of user profile section configurations so it can be passed in a Parcel. The
 * private constructor, reached through CREATOR, reads back the single typed list that
 * writeToParcel writes.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.UserProfileSectionConfigModel;

import java.util.ArrayList;

public class BookUserProfileConfigModel implements Parcelable {

    private ArrayList<UserProfileSectionConfigModel> sections;

    public BookUserProfileConfigModel() {
    }

    private BookUserProfileConfigModel(Parcel in) {
        sections = new ArrayList<UserProfileSectionConfigModel>();
        // Each section is rebuilt by UserProfileSectionConfigModel.CREATOR, because writeTypedList
        // stores no class name per element. The field is assigned a new list first, so it is
        // non-null after unparceling.
        in.readTypedList(sections, UserProfileSectionConfigModel.CREATOR);
    }

    public ArrayList<UserProfileSectionConfigModel> getSections() {
        return sections;
    }

    public void setSections(ArrayList<UserProfileSectionConfigModel> sections) {
        this.sections = sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only content, so the parcel holds nothing but the element count and the
        // elements.
        dest.writeTypedList(sections);
    }

    public static final Creator<BookUserProfileConfigModel> CREATOR = new Creator<BookUserProfileConfigModel>() {
        @Override
        public BookUserProfileConfigModel createFromParcel(Parcel in) {
            return new BookUserProfileConfigModel(in);
        }

        @Override
        public BookUserProfileConfigModel[] newArray(int size) {
            return new BookUserProfileConfigModel[size];
        }
    };
}
