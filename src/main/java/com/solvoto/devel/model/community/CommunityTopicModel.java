/*
 * Describes one community topic and flattens it to and from a Parcel. The topic carries counts,
 * text, access flags, a creation time and three nested Parcelable objects: the owner, the current
 * user's state and tag info. Both sides walk the fields in one fixed order: two ints, two strings,
 * four flags as ints, one long, then the three nested objects. Adding, removing or reordering a
 * field means editing writeToParcel and the Parcel constructor together, or every later field is
 * read from the wrong position. Setters store whatever they are given, with no checks.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.tags.EntityTagInfoSummaryModel;

public class CommunityTopicModel implements Parcelable {

  private int id;
  private int memberCount;
  private String title;
  private String description;
  private boolean isPublic;
  private boolean isDefault;
  private boolean usersCanInvite;
  private boolean postingIsRestricted;
  private long dateCreated;
  private CommunityUserHashModel owner;
  private CommunityTopicUserStateModel userState;
  private EntityTagInfoSummaryModel tagInfo;

  public CommunityTopicModel(){}

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getMemberCount() {
    return memberCount;
  }

  public void setMemberCount(int memberCount) {
    this.memberCount = memberCount;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isPublic() {
    return isPublic;
  }

  public void setPublic(boolean aPublic) {
    isPublic = aPublic;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setDefault(boolean aDefault) {
    isDefault = aDefault;
  }

  public boolean isUsersCanInvite() {
    return usersCanInvite;
  }

  public void setUsersCanInvite(boolean usersCanInvite) {
    this.usersCanInvite = usersCanInvite;
  }

  public boolean isPostingIsRestricted() {
    return postingIsRestricted;
  }

  public void setPostingIsRestricted(boolean postingIsRestricted) {
    this.postingIsRestricted = postingIsRestricted;
  }

  public long getDateCreated() {
    return dateCreated;
  }

  public void setDateCreated(long dateCreated) {
    this.dateCreated = dateCreated;
  }

  public CommunityUserHashModel getOwner() {
    return owner;
  }

  public void setOwner(CommunityUserHashModel owner) {
    this.owner = owner;
  }

  public CommunityTopicUserStateModel getUserState() {
    return userState;
  }

  public void setUserState(CommunityTopicUserStateModel userState) {
    this.userState = userState;
  }

  public EntityTagInfoSummaryModel getTagInfo() {
    return tagInfo;
  }

  public void setTagInfo(EntityTagInfoSummaryModel tagInfo) {
    this.tagInfo = tagInfo;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // This sequence is the wire format, and the Parcel constructor reads it back in exactly this
    // order.
    out.writeInt(id);
    out.writeInt(memberCount);
    out.writeString(title);
    out.writeString(description);
    // Each boolean travels as 1 or 0 and is read back as true for any nonzero value.
    out.writeInt((isPublic ? 1 : 0));
    out.writeInt((isDefault ? 1 : 0));
    out.writeInt((usersCanInvite ? 1 : 0));
    out.writeInt((postingIsRestricted ? 1 : 0));
    out.writeLong(dateCreated);
    // writeParcelable records the object's class name before its contents, and a null owner, state
    // or tag info is written as null and restored as null.
    out.writeParcelable(owner, flags);
    out.writeParcelable(userState, flags);
    out.writeParcelable(tagInfo, flags);
  }

  public CommunityTopicModel(Parcel in) {
    // Reads must mirror writeToParcel one for one. For example, swapping title and description
    // here would silently exchange their values.
    id = in.readInt();
    memberCount = in.readInt();
    title = in.readString();
    description = in.readString();
    isPublic = in.readInt() != 0;
    isDefault = in.readInt() != 0;
    usersCanInvite = in.readInt() != 0;
    postingIsRestricted = in.readInt() != 0;
    dateCreated = in.readLong();
    // Each loader must be able to load the nested class named in the stream, so the nested type's
    // own loader is passed in.
    owner = in.readParcelable(CommunityUserHashModel.class.getClassLoader());
    userState = in.readParcelable(CommunityTopicUserStateModel.class.getClassLoader());
    tagInfo = in.readParcelable(EntityTagInfoSummaryModel.class.getClassLoader());
  }

  /**
   * Android finds this static field by name to recreate topics and to allocate typed arrays of
   * them.
   */
  public static final Creator CREATOR = new Creator() {
    public CommunityTopicModel createFromParcel(Parcel in) {
      return new CommunityTopicModel(in);
    }

    public CommunityTopicModel[] newArray(int size) {
      return new CommunityTopicModel[size];
    }
  };

}
