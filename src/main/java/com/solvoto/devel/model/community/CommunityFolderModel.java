/*
 * Carries one community folder as an Android Parcelable: id, title, type and topic list. The type
 * is a UserFolderTypeEnum written with writeParcelable, so a null type survives the round trip.
 * The topics use a typed list rebuilt through CommunityTopicModel.CREATOR.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.user.UserFolderTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a community listing: its id, title, folder type and the topics in it. A null type
 * is an ordinary folder, the same as UNDEFINED.
 */
public class CommunityFolderModel implements Parcelable {
    private int id;
    private String title;
    private UserFolderTypeEnum type;
    private List<CommunityTopicModel> topics;

    public CommunityFolderModel() {
    }

    protected CommunityFolderModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // readParcelable needs the enum's class loader to resolve the class name that
        // writeParcelable stored.
        type = in.readParcelable(UserFolderTypeEnum.class.getClassLoader());
        // A fresh list, so topics is never null after unparcelling; a folder written with an empty
        // topic list comes back with an empty list.
        topics = new ArrayList<>();
        in.readTypedList(topics, CommunityTopicModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public UserFolderTypeEnum getType() {
        return type;
    }

    public List<CommunityTopicModel> getTopics() {
        return topics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeParcelable(type, flags);
        dest.writeTypedList(topics);
    }

    public static final Creator<CommunityFolderModel> CREATOR = new Creator<CommunityFolderModel>() {
        @Override
        public CommunityFolderModel createFromParcel(Parcel in) {
            return new CommunityFolderModel(in);
        }

        @Override
        public CommunityFolderModel[] newArray(int size) {
            return new CommunityFolderModel[size];
        }
    };
}
