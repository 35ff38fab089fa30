/*
 * Pairs a community user with a pending flag and converts the pair to and from a Parcel. The user
 * is written first and the flag second, and the Parcel constructor reads them in that order.
 * CommunityTopicGetUsersModel restores its list elements through this class's CREATOR.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityTopicUserModel implements Parcelable {

  protected CommunityUserHashModel user;
  protected Boolean pending;

  public CommunityTopicUserModel(){};

  public CommunityTopicUserModel(CommunityUserHashModel user, Boolean pending){
    this.user = user;
    this.pending = pending;
  }

  public CommunityUserHashModel getUser() {
    return user;
  }

  public void setUser(CommunityUserHashModel user){
    this.user = user;
  }

  public Boolean getPending() {
    return pending;
  }

  public void setPending(Boolean pending){
    this.pending = pending;
  }

  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(user, flags);
    // The flag is written as 1 for true and 0 for false.
    out.writeInt(pending ? 1 : 0);
  }

  public CommunityTopicUserModel(Parcel in) {
    user = in.readParcelable(CommunityUserHashModel.class.getClassLoader());
    // Only exactly 1 reads back as true, while the other models here accept any nonzero value. The
    // two sides still agree, because writeToParcel only ever emits 1 or 0.
    pending  = (in.readInt() == 1);
  }

  public static final Creator CREATOR = new Creator() {
    public CommunityTopicUserModel createFromParcel(Parcel in) {
      return new CommunityTopicUserModel(in);
    }

    public CommunityTopicUserModel[] newArray(int size) {
      return new CommunityTopicUserModel[size];
    }
  };

}
