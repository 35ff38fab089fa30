/*
 * Holds a user's state within a book: an expiry countdown and timestamps, a video call ring count,
 * author and notification flags, an away message with an attachment, a location sharing status and
 * profile field values. It crosses component boundaries as a Parcel, written by writeToParcel and
 * rebuilt by the private constructor through CREATOR. The two must walk the fields in one fixed
 * order: two ints, two longs, three booleans as ints, two nested Parcelables, then a typed list. A
 * Parcel stores no field names, so any mismatch shifts every later read.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

import java.util.ArrayList;
import java.util.List;

public class BookUserStateModel implements Parcelable {
    private int daysUntilExpire;
    private int videoCallRingCount;
    private long dateAssigned;
    private long dateExpires;
    private boolean isAuthor;
    private boolean contactsNotificationsEnabled;
    private boolean awayMessageEnabled;
    private UserLocationStatusModel userLocationSharingStatus;
    private AttachmentModel awayMessageAttachment;
    private List<UserProfileFieldValue> profileFields;

    public BookUserStateModel() {
    }

    private BookUserStateModel(Parcel in) {
        daysUntilExpire = in.readInt();
        videoCallRingCount = in.readInt();
        // Read with readLong to match writeLong. Each long takes twice the space of an int, so
        // using readInt here would misalign everything after it.
        dateAssigned = in.readLong();
        dateExpires = in.readLong();
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any nonzero value reads back
        // as true.
        isAuthor = in.readInt() != 0;
        contactsNotificationsEnabled = in.readInt() != 0;
        awayMessageEnabled = in.readInt() != 0;
        // Nested models are read with their own class loaders. A null status or attachment written
        // by writeParcelable reads back as null.
        userLocationSharingStatus = in.readParcelable(UserLocationStatusModel.class.getClassLoader());
        awayMessageAttachment = in.readParcelable(AttachmentModel.class.getClassLoader());
        profileFields = new ArrayList<UserProfileFieldValue>();
        // Profile fields are read last, via UserProfileFieldValue.CREATOR, into a freshly assigned
        // list, so getProfileFields does not return null right after unparceling.
        in.readTypedList(profileFields, UserProfileFieldValue.CREATOR);
    }

    public int getDaysUntilExpire() {
        return daysUntilExpire;
    }

    public void setDaysUntilExpire(int daysUntilExpire) {
        this.daysUntilExpire = daysUntilExpire;
    }

    public int getVideoCallRingCount() {
        return videoCallRingCount;
    }

    public void setVideoCallRingCount(int videoCallRingCount) {
        this.videoCallRingCount = videoCallRingCount;
    }

    public long getDateAssigned() {
        return dateAssigned;
    }

    public void setDateAssigned(long dateAssigned) {
        this.dateAssigned = dateAssigned;
    }

    public long getDateExpires() {
        return dateExpires;
    }

    public void setDateExpires(long dateExpires) {
        this.dateExpires = dateExpires;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    public boolean isContactsNotificationsEnabled() {
        return contactsNotificationsEnabled;
    }

    public void setContactsNotificationsEnabled(boolean contactsNotificationsEnabled) {
        this.contactsNotificationsEnabled = contactsNotificationsEnabled;
    }

    public boolean isAwayMessageEnabled() {
        return awayMessageEnabled;
    }

    public void setAwayMessageEnabled(boolean awayMessageEnabled) {
        this.awayMessageEnabled = awayMessageEnabled;
    }

    public UserLocationStatusModel getUserLocationSharingStatus() {
        return userLocationSharingStatus;
    }

    public void setUserLocationSharingStatus(UserLocationStatusModel userLocationSharingStatus) {
        this.userLocationSharingStatus = userLocationSharingStatus;
    }

    public AttachmentModel getAwayMessageAttachment() {
        return awayMessageAttachment;
    }

    public void setAwayMessageAttachment(AttachmentModel awayMessageAttachment) {
        this.awayMessageAttachment = awayMessageAttachment;
    }

    public List<UserProfileFieldValue> getProfileFields() {
        return profileFields;
    }

    public void setProfileFields(List<UserProfileFieldValue> profileFields) {
        this.profileFields = profileFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor. Insert any new field at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(daysUntilExpire);
        dest.writeInt(videoCallRingCount);
        dest.writeLong(dateAssigned);
        dest.writeLong(dateExpires);
        dest.writeInt(isAuthor ? 1 : 0);
        dest.writeInt(contactsNotificationsEnabled ? 1 : 0);
        dest.writeInt(awayMessageEnabled ? 1 : 0);
        dest.writeParcelable(userLocationSharingStatus, flags);
        dest.writeParcelable(awayMessageAttachment, flags);
        // A typed list is written without per-element class names, so every element must be one
        // the reader's UserProfileFieldValue.CREATOR can rebuild.
        dest.writeTypedList(profileFields);
    }

    public static final Creator<BookUserStateModel> CREATOR = new Creator<BookUserStateModel>() {
        @Override
        public BookUserStateModel createFromParcel(Parcel in) {
            return new BookUserStateModel(in);
        }

        @Override
        public BookUserStateModel[] newArray(int size) {
            return new BookUserStateModel[size];
        }
    };

}
