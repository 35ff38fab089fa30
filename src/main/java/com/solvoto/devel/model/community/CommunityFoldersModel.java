/*
 * Bundles one page of a community's folder view: the folders, the topics, whether more topics
 * remain, the topic sort direction and one separately held topic. It goes through a Parcel as the
 * two flags, then the two typed lists, then the single topic, and the private constructor reads
 * them back in that order.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunityFoldersModel implements Parcelable {
    private boolean hasMoreTopics;
    private boolean topicsSortedAscending;
    private List<CommunityFolderModel> folders;
    private List<CommunityTopicModel> topics;
    private CommunityTopicModel modifiedTopic;

    /**
     * The lists stay null until set, and writeToParcel passes them to writeTypedList as they are.
     */
    public CommunityFoldersModel() {}

    /**
     * Private, so instances built from a Parcel come only through CREATOR.
     */
    private CommunityFoldersModel(Parcel source) {
        hasMoreTopics = source.readInt() != 0;
        topicsSortedAscending = source.readInt() != 0;

        // New lists are created here because readTypedList fills an existing list rather than
        // returning one.
        folders = new ArrayList<>();
        // Typed lists store no class name per element; each entry is rebuilt with the element
        // type's CREATOR, so it must match the type given to writeTypedList.
        source.readTypedList(folders, CommunityFolderModel.CREATOR);

        topics = new ArrayList<>();
        source.readTypedList(topics, CommunityTopicModel.CREATOR);

        // May be null: writeParcelable accepts null and readParcelable then returns null.
        modifiedTopic = source.readParcelable(CommunityTopicModel.class.getClassLoader());
    }

    public List<CommunityFolderModel> getFolders() {
        return folders;
    }

    public void setFolders(List<CommunityFolderModel> folders) {
        this.folders = folders;
    }

    public List<CommunityTopicModel> getTopics() {
        return topics;
    }

    public void setTopics(List<CommunityTopicModel> topics) {
        this.topics = topics;
    }

    public boolean isHasMoreTopics() {
        return hasMoreTopics;
    }

    public void setHasMoreTopics(boolean hasMoreTopics) {
        this.hasMoreTopics = hasMoreTopics;
    }

    public boolean isTopicsSortedAscending() {
        return topicsSortedAscending;
    }

    public void setTopicsSortedAscending(boolean topicsSortedAscending) {
        this.topicsSortedAscending = topicsSortedAscending;
    }

    public CommunityTopicModel getModifiedTopic() {
        return modifiedTopic;
    }

    public void setModifiedTopic(CommunityTopicModel modifiedTopic) {
        this.modifiedTopic = modifiedTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMoreTopics ? 1 : 0);
        dest.writeInt(topicsSortedAscending ? 1 : 0);
        dest.writeTypedList(folders);
        dest.writeTypedList(topics);
        dest.writeParcelable(modifiedTopic, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CommunityFoldersModel createFromParcel(Parcel source) {
            return new CommunityFoldersModel(source);
        }

        @Override
        public CommunityFoldersModel[] newArray(int size) {
            return new CommunityFoldersModel[size];
        }
    };
}
