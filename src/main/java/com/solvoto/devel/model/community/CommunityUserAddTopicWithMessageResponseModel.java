/*
 * Carries the result of creating a topic together with a message: the updated folders and the full
 * new CommunityTopicModel, both as nested Parcelables. writeToParcel emits folders and then
 * newTopic, and the private Parcel constructor reads them in the same order. Because the
 * constructor is private, only CREATOR can build an instance from a parcel.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityUserAddTopicWithMessageResponseModel implements Parcelable {

  private CommunityFoldersHashModel folders;
  private CommunityTopicModel newTopic;

  public CommunityUserAddTopicWithMessageResponseModel() {
  }

  public CommunityFoldersHashModel getFolders() {
    return folders;
  }

  public void setFolders(CommunityFoldersHashModel folders) {
    this.folders = folders;
  }

  public CommunityTopicModel getNewTopic() {
    return newTopic;
  }

  public void setNewTopic(CommunityTopicModel newTopic) {
    this.newTopic = newTopic;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(folders, flags);
    // writeParcelable stores the topic's class name and then calls its writeToParcel. That in turn
    // writes the owner, user state and tag info, so the whole topic tree is flattened into this
    // parcel.
    out.writeParcelable(newTopic, flags);
  }

  private CommunityUserAddTopicWithMessageResponseModel(Parcel in) {
    folders = in.readParcelable(CommunityFoldersHashModel.class.getClassLoader());
    // The loader must resolve CommunityTopicModel so that its CREATOR can rebuild the nested
    // topic, including its own nested objects.
    newTopic = in.readParcelable(CommunityTopicModel.class.getClassLoader());
  }

  public static final Creator<CommunityUserAddTopicWithMessageResponseModel> CREATOR = new Creator<CommunityUserAddTopicWithMessageResponseModel>() {
    @Override
    public CommunityUserAddTopicWithMessageResponseModel createFromParcel(Parcel in) {
      return new CommunityUserAddTopicWithMessageResponseModel(in);
    }

    @Override
    public CommunityUserAddTopicWithMessageResponseModel[] newArray(int size) {
      return new CommunityUserAddTopicWithMessageResponseModel[size];
    }
  };

}
