/*
 * Holds the current user's state within one topic and serialises it for Parcel transport. The
 * state covers the unread count, last-read time, archive and invitation flags, posting permission,
 * notification mode and the inviting user. CommunityTopicModel embeds this object as userState
 * through writeParcelable, so this class's write order sits inside that parent's parcel. Fields go
 * out as an int, a long, three flag ints, then two nested Parcelables, and the Parcel constructor
 * reads them back in exactly that order.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityTopicUserStateModel implements Parcelable {

  private int unreadCount;
  private long lastReadDate;
  private boolean archived;
  private boolean invitationPending;
  private boolean userMayPost;
  /**
   * notificationMode is written with writeParcelable and read with readParcelable, so its type
   * must implement Parcelable and supply a CREATOR.
   */
  private CommunityNotificationModeEnum notificationMode;
  private CommunityUserModel invitedByUser;

  public CommunityTopicUserStateModel() {
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setUnreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
  }

  public long getLastReadDate() {
    return lastReadDate;
  }

  public void setLastReadDate(long lastReadDate) {
    this.lastReadDate = lastReadDate;
  }

  public boolean isArchived() {
    return archived;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public boolean isInvitationPending() {
    return invitationPending;
  }

  public void setInvitationPending(boolean invitationPending) {
    this.invitationPending = invitationPending;
  }

  public boolean isUserMayPost() {
    return userMayPost;
  }

  public void setUserMayPost(boolean userMayPost) {
    this.userMayPost = userMayPost;
  }

  public CommunityNotificationModeEnum getNotificationMode() {
    return notificationMode;
  }

  public void setNotificationMode(CommunityNotificationModeEnum notificationMode) {
    this.notificationMode = notificationMode;
  }

  public CommunityUserModel getInvitedByUser() {
    return invitedByUser;
  }

  public void setInvitedByUser(CommunityUserModel invitedByUser) {
    this.invitedByUser = invitedByUser;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Any change to this order must be mirrored in the Parcel constructor, or every later field is
    // read from the wrong offset.
    out.writeInt(unreadCount);
    out.writeLong(lastReadDate);
    // Flags are written as 1 or 0 and read back as true for any nonzero value.
    out.writeInt((archived ? 1 : 0));
    out.writeInt((invitationPending ? 1 : 0));
    out.writeInt((userMayPost ? 1 : 0));
    // A null notification mode or inviting user is written as null and comes back as null.
    out.writeParcelable(notificationMode, flags);
    out.writeParcelable(invitedByUser, flags);
  }

  public CommunityTopicUserStateModel(Parcel in) {
    unreadCount = in.readInt();
    lastReadDate = in.readLong();
    archived = in.readInt() != 0;
    invitationPending = in.readInt() != 0;
    userMayPost = in.readInt() != 0;
    // readParcelable uses the given loader to resolve the class named in the stream, then calls
    // that class's CREATOR.
    notificationMode = in.readParcelable(CommunityNotificationModeEnum.class.getClassLoader());
    invitedByUser = in.readParcelable(CommunityUserModel.class.getClassLoader());
  }

  public static final Creator CREATOR = new Creator() {
    public CommunityTopicUserStateModel createFromParcel(Parcel in) {
      return new CommunityTopicUserStateModel(in);
    }

    public CommunityTopicUserStateModel[] newArray(int size) {
      return new CommunityTopicUserStateModel[size];
    }
  };

}
