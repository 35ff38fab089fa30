/*
 * Holds one page of topic members plus a flag saying whether more exist, and moves both through an
 * Android Parcel. writeToParcel writes the flag first and the list second, and the Parcel
 * constructor reads them back in that same order, so the two methods must change together. The
 * platform calls CREATOR to rebuild an instance from a parcel.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicGetUsersModel implements Parcelable {

  private List<CommunityTopicUserModel> users;
  private boolean hasMore;

  public CommunityTopicGetUsersModel(){}

  public List<CommunityTopicUserModel> getUsers() {
    return users;
  }

  public void setUsers(List<CommunityTopicUserModel> users){
    this.users = users;
  }

  public boolean isHasMore() {
    return hasMore;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The flag is stored as 1 for true and 0 for false, and the reader treats any nonzero int as
    // true.
    out.writeInt((hasMore ? 1 : 0));
    out.writeList(users);
  }

  protected CommunityTopicGetUsersModel(Parcel in) {
    hasMore = in.readInt() != 0;
    // readList fills a list it is given rather than returning one, so an empty list is created
    // first. The class loader lets each element be resolved as a CommunityTopicUserModel.
    users = new ArrayList<>();
    in.readList(users, CommunityTopicUserModel.class.getClassLoader());
  }

  public static final Creator<CommunityTopicGetUsersModel> CREATOR = new Creator<CommunityTopicGetUsersModel>() {
    @Override
    public CommunityTopicGetUsersModel createFromParcel(Parcel in) {
      return new CommunityTopicGetUsersModel(in);
    }

    @Override
    public CommunityTopicGetUsersModel[] newArray(int size) {
      return new CommunityTopicGetUsersModel[size];
    }
  };

}
