/*
 * Holds a community's settings: singular and plural branding labels for topics, folders, messages
 * and members, a singular community label, a new-topic email setting, a name, two integer ids and
 * a video-call flag. Apart from getters and setters, it is a Parcelable whose Parcel constructor
 * and writeToParcel walk the same fourteen fields in the same order. A Parcel carries no field
 * names, so the two sequences must stay in step or a shifted read puts one value into another
 * field.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityConfigModel implements Parcelable {
    private String topicBrandingSingular;
    private String topicBrandingPlural;
    private String folderBrandingSingular;
    private String folderBrandingPlural;
    private String messageBrandingSingular;
    private String messageBrandingPlural;
    private String memberBrandingSingular;
    private String memberBrandingPlural;
    private String communityBrandingSingular;
    private String emailsForEveryNewTopic;
    private String name;
    private int communityId;
    private int typeId;
    /**
     * Parceled as an int, 1 for true and 0 for false.
     */
    private boolean videoCallsEnabled;

    /**
     * Leaves every String null, both ints 0 and the flag false until setters fill them.
     */
    public CommunityConfigModel() {    }

    /**
     * Reads in exactly the order writeToParcel writes: eleven strings, then communityId, typeId
     * and the flag. A new field must be added at the same position in both methods.
     */
    public CommunityConfigModel(Parcel source) {
        topicBrandingSingular = source.readString();
        topicBrandingPlural = source.readString();
        folderBrandingSingular = source.readString();
        folderBrandingPlural = source.readString();
        messageBrandingSingular = source.readString();
        messageBrandingPlural = source.readString();
        memberBrandingSingular = source.readString();
        memberBrandingPlural = source.readString();
        communityBrandingSingular = source.readString();
        emailsForEveryNewTopic = source.readString();
        name = source.readString();
        communityId = source.readInt();
        typeId = source.readInt();
        // Any non-zero int reads as true, matching the 1 that writeToParcel stores for true.
        videoCallsEnabled = source.readInt() != 0;
    }

    public String getTopicBrandingSingular() {
        return topicBrandingSingular;
    }

    public void setTopicBrandingSingular(String topicBrandingSingular) {
        this.topicBrandingSingular = topicBrandingSingular;
    }

    public String getTopicBrandingPlural() {
        return topicBrandingPlural;
    }

    public void setTopicBrandingPlural(String topicBrandingPlural) {
        this.topicBrandingPlural = topicBrandingPlural;
    }

    public String getFolderBrandingSingular() {
        return folderBrandingSingular;
    }

    public void setFolderBrandingSingular(String folderBrandingSingular) {
        this.folderBrandingSingular = folderBrandingSingular;
    }

    public String getFolderBrandingPlural() {
        return folderBrandingPlural;
    }

    public void setFolderBrandingPlural(String folderBrandingPlural) {
        this.folderBrandingPlural = folderBrandingPlural;
    }

    public String getMessageBrandingSingular() {
        return messageBrandingSingular;
    }

    public void setMessageBrandingSingular(String messageBrandingSingular) {
        this.messageBrandingSingular = messageBrandingSingular;
    }

    public String getMessageBrandingPlural() {
        return messageBrandingPlural;
    }

    public void setMessageBrandingPlural(String messageBrandingPlural) {
        this.messageBrandingPlural = messageBrandingPlural;
    }

    public String getMemberBrandingSingular() {
        return memberBrandingSingular;
    }

    public void setMemberBrandingSingular(String memberBrandingSingular) {
        this.memberBrandingSingular = memberBrandingSingular;
    }

    public String getMemberBrandingPlural() {
        return memberBrandingPlural;
    }

    public void setMemberBrandingPlural(String memberBrandingPlural) {
        this.memberBrandingPlural = memberBrandingPlural;
    }

    public String getCommunityBrandingSingular() {
        return communityBrandingSingular;
    }

    public void setCommunityBrandingSingular(String communityBrandingSingular) {
        this.communityBrandingSingular = communityBrandingSingular;
    }

    public String getEmailsForEveryNewTopic() {
        return emailsForEveryNewTopic;
    }

    public void setEmailsForEveryNewTopic(String emailsForEveryNewTopic) {
        this.emailsForEveryNewTopic = emailsForEveryNewTopic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCommunityId() {
        return communityId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean isVideoCallsEnabled() {
        return videoCallsEnabled;
    }

    public void setVideoCallsEnabled(boolean videoCallsEnabled) {
        this.videoCallsEnabled = videoCallsEnabled;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: writeString records null and readString returns it, so unset labels
        // come back as null after a round trip.
        dest.writeString(topicBrandingSingular);
        dest.writeString(topicBrandingPlural);
        dest.writeString(folderBrandingSingular);
        dest.writeString(folderBrandingPlural);
        dest.writeString(messageBrandingSingular);
        dest.writeString(messageBrandingPlural);
        dest.writeString(memberBrandingSingular);
        dest.writeString(memberBrandingPlural);
        dest.writeString(communityBrandingSingular);
        dest.writeString(emailsForEveryNewTopic);
        dest.writeString(name);
        // The ints follow all the strings; moving one here without the same move in the Parcel
        // constructor would misread every later field.
        dest.writeInt(communityId);
        dest.writeInt(typeId);
        // Booleans become 1 or 0 because the constructor reads this slot with readInt.
        dest.writeInt(videoCallsEnabled ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR by name when unparceling; each call builds a new model
     * from the Parcel's current read position.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CommunityConfigModel createFromParcel(Parcel source) {
            return new CommunityConfigModel(source);
        }

        @Override
        public CommunityConfigModel[] newArray(int size) {
            return new CommunityConfigModel[size];
        }
    };
}
