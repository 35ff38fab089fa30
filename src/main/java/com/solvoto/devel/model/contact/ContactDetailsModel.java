/*
 * Holds everything shown for one contact: the matched profile field and text, the profile
 * configuration, the picture, the user summary and the field values. It moves between Android
 * components as a Parcelable. CREATOR rebuilds an instance through the private Parcel constructor.
 * That constructor reads values in exactly the order writeToParcel writes them, so the two methods
 * must always be changed together.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.session.UserSummaryModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.UserProfileFieldValue;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsModel implements Parcelable {

    private int matchProfileFieldId;
    private String matchString;
    private String subtitle;
    private BookUserProfileConfigResponseHashModel profileConfigHashModel;
    private ProfilePictureModel profilePicture;
    private UserSummaryModel user;
    private List<UserProfileFieldValue> profileFieldValues;
    private Integer pendingFieldRequestCount;

    public ContactDetailsModel() {

    }

    /**
     * Reads in the same order writeToParcel writes. If a field is added or moved on only one side,
     * every later read picks up the wrong value or the wrong type.
     */
    private ContactDetailsModel(Parcel in) {
        matchProfileFieldId = in.readInt();
        matchString = in.readString();
        subtitle = in.readString();
        // Each nested Parcelable is read with its own class's loader so the Parcel can create it.
        // A null value written by writeParcelable comes back as null.
        profileConfigHashModel = in.readParcelable(BookUserProfileConfigResponseHashModel.class.getClassLoader());
        profilePicture = in.readParcelable(ProfilePictureModel.class.getClassLoader());
        user = in.readParcelable(UserSummaryModel.class.getClassLoader());
        // readList adds items into the list it is given rather than returning a new one, so a
        // fresh list is created first. An empty written list comes back empty, not null.
        profileFieldValues = new ArrayList<UserProfileFieldValue>();
        in.readList(profileFieldValues, UserProfileFieldValue.class.getClassLoader());
        // Always produces a non-null count after unparcelling, because readInt yields a primitive.
        pendingFieldRequestCount = in.readInt();
    }

    public int getMatchProfileFieldId() {
        return matchProfileFieldId;
    }

    public void setMatchProfileFieldId(int matchProfileFieldId) {
        this.matchProfileFieldId = matchProfileFieldId;
    }

    public String getMatchString() {
        return matchString;
    }

    public void setMatchString(String matchString) {
        this.matchString = matchString;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public BookUserProfileConfigResponseHashModel getProfileConfigHashModel() {
        return profileConfigHashModel;
    }

    public void setProfileConfigHashModel(BookUserProfileConfigResponseHashModel profileConfigHashModel) {
        this.profileConfigHashModel = profileConfigHashModel;
    }

    public ProfilePictureModel getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(ProfilePictureModel profilePicture) {
        this.profilePicture = profilePicture;
    }

    public UserSummaryModel getUser() {
        return user;
    }

    public void setUser(UserSummaryModel user) {
        this.user = user;
    }

    public List<UserProfileFieldValue> getProfileFieldValues() {
        return profileFieldValues;
    }

    public void setProfileFieldValues(List<UserProfileFieldValue> profileFieldValues) {
        this.profileFieldValues = profileFieldValues;
    }

    public Integer getPendingFieldRequestCount() {
        return pendingFieldRequestCount;
    }

    public void setPendingFieldRequestCount(Integer pendingFieldRequestCount) {
        this.pendingFieldRequestCount = pendingFieldRequestCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matchProfileFieldId);
        dest.writeString(matchString);
        dest.writeString(subtitle);
        dest.writeParcelable(profileConfigHashModel, flags);
        dest.writeParcelable(profilePicture, flags);
        dest.writeParcelable(user, flags);
        // Must match the readList call in the Parcel constructor
        dest.writeList(profileFieldValues);
        // writeInt unboxes the Integer, so pendingFieldRequestCount must be set before parcelling.
        // A null value throws a NullPointerException here.
        dest.writeInt(pendingFieldRequestCount);
    }

    /**
     * Android finds this static field by the name CREATOR. It uses it to rebuild instances from a
     * Parcel and to allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ContactDetailsModel createFromParcel(Parcel source) {
            return new ContactDetailsModel(source);
        }

        @Override
        public ContactDetailsModel[] newArray(int size) {
            return new ContactDetailsModel[size];
        }
    };

}
