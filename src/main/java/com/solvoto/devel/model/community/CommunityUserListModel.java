/*
 * Holds a page of community users with a flag saying whether more results exist, and moves them
 * through a Parcel with the flag first and the list second. It follows the same layout as
 * CommunityTopicGetUsersModel, but its elements are CommunityUserHashModel and its Parcel
 * constructor is public.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserListModel implements Parcelable {

  private boolean hasMore;
  private List<CommunityUserHashModel> users;

  public CommunityUserListModel(){}

  public boolean isHasMore() {
    return hasMore;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  public List<CommunityUserHashModel> getUsers() {
    return users;
  }

  public void setUsers(List<CommunityUserHashModel> users) {
    this.users = users;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt((hasMore ? 1 : 0));
    // writeList records the element count and then each element with a type marker, so readList
    // can rebuild them.
    out.writeList(users);
  }

  public CommunityUserListModel(Parcel in) {
    hasMore = in.readInt() != 0;
    users = new ArrayList<>();
    // users starts as a new empty list because readList fills the list it is given. The loader
    // resolves each CommunityUserHashModel element.
    in.readList(users, CommunityUserHashModel.class.getClassLoader());
  }

  public static final Creator CREATOR = new Creator() {
    public CommunityUserListModel createFromParcel(Parcel in) {
      return new CommunityUserListModel(in);
    }

    public CommunityUserListModel[] newArray(int size) {
      return new CommunityUserListModel[size];
    }
  };

}
