/*
 * Carries the result of adding a user to a topic: the topic id and a folders object. It is
 * parcelled as an int followed by a nested Parcelable, and the Parcel constructor reads them in
 * the same order. The fields are protected, so subclasses and classes in the same package can set
 * them directly.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityUserAddTopicResponseModel implements Parcelable {

  protected int topicId;
  protected CommunityFoldersHashModel folders;

  public CommunityUserAddTopicResponseModel() {
  }

  public int getTopicId() {
    return topicId;
  }

  public void setTopicId(int topicId) {
    this.topicId = topicId;
  }

  public CommunityFoldersHashModel getFolders() {
    return folders;
  }

  public void setFolders(CommunityFoldersHashModel folders) {
    this.folders = folders;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(topicId);
    // A null folders value is written as null and restored as null. topicId stays 0 if it was
    // never set.
    out.writeParcelable(folders, flags);
  }

  public CommunityUserAddTopicResponseModel(Parcel in) {
    topicId = in.readInt();
    // The loader must resolve CommunityFoldersHashModel, whose CREATOR then rebuilds the folders.
    folders = in.readParcelable(CommunityFoldersHashModel.class.getClassLoader());
  }

  public static final Creator CREATOR = new Creator() {
    public CommunityUserAddTopicResponseModel createFromParcel(Parcel in) {
      return new CommunityUserAddTopicResponseModel(in);
    }

    public CommunityUserAddTopicResponseModel[] newArray(int size) {
      return new CommunityUserAddTopicResponseModel[size];
    }
  };

}
