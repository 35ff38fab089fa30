/*
 * Holds a contact's list-level data: the match, the subtitle, the picture, the user, the pending
 * request count and the community topic and unread counts. It moves between Android components as
 * a Parcelable. Values are read in the constructor in the same order writeToParcel writes them.
 * Nullable Integer fields come back from a Parcel as plain numbers, never null.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.session.UserSummaryModel;

public class ContactSummaryModel implements Parcelable {

    private int matchProfileFieldId;
    private String matchString;
    private String subtitle;
    private ProfilePictureModel profilePicture;
    private UserSummaryModel user;
    private Integer pendingFieldRequestCount;
    private Integer communityTopicId;
    private Integer unreadMessageCount;

    public ContactSummaryModel() {

    }

    /**
     * The read order must mirror writeToParcel exactly. Nested Parcelables are read with their own
     * class loaders, and a null one comes back null.
     */
    private ContactSummaryModel(Parcel in) {
        matchProfileFieldId = in.readInt();
        matchString = in.readString();
        subtitle = in.readString();
        profilePicture = in.readParcelable(ProfilePictureModel.class.getClassLoader());
        user = in.readParcelable(UserSummaryModel.class.getClassLoader());
        pendingFieldRequestCount = in.readInt();
        // Both of these ids are always non-null after unparcelling. A null written as 0 therefore
        // reads back as 0, not null.
        communityTopicId = in.readInt();
        unreadMessageCount = in.readInt();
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

    public Integer getPendingFieldRequestCount() {
        return pendingFieldRequestCount;
    }

    public void setPendingFieldRequestCount(Integer pendingFieldRequestCount) {
        this.pendingFieldRequestCount = pendingFieldRequestCount;
    }

    public Integer getCommunityTopicId() {
        return communityTopicId;
    }

    public void setCommunityTopicId(Integer communityTopicId) {
        this.communityTopicId = communityTopicId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matchProfileFieldId);
        dest.writeString(matchString);
        dest.writeString(subtitle);
        dest.writeParcelable(profilePicture, flags);
        dest.writeParcelable(user, flags);
        // This count has no null fallback, unlike the next two fields. It must be set before
        // parcelling, or unboxing throws a NullPointerException.
        dest.writeInt(pendingFieldRequestCount);
        // A null topic id or unread count is written as 0. For example, a null communityTopicId
        // reads back as Integer 0.
        dest.writeInt(communityTopicId != null ? communityTopicId : 0);
        dest.writeInt(unreadMessageCount != null ? unreadMessageCount : 0);
    }

    /**
     * Android looks up this CREATOR field by name when unparcelling ContactSummaryModel instances
     * or arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ContactSummaryModel createFromParcel(Parcel source) {
            return new ContactSummaryModel(source);
        }

        @Override
        public ContactSummaryModel[] newArray(int size) {
            return new ContactSummaryModel[size];
        }
    };

}
