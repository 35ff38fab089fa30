/*
 * Carries contact-screen settings as a Parcelable: a subtitle profile field id, a direct messaging
 * flag and a nested community configuration. The constructor reads these values back in the same
 * order writeToParcel writes them.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.community.CommunityConfigModel;

public class ContactsConfigModel implements Parcelable {

    private int subtitleProfileFieldId;
    private boolean directMessagingEnabled;
    private CommunityConfigModel communityConfig;

    public ContactsConfigModel() {

    }

    private ContactsConfigModel(Parcel in) {
        subtitleProfileFieldId = in.readInt();
        // The boolean is stored as an int, and any nonzero value reads as true. writeToParcel
        // writes 1 for true and 0 for false, so a round trip keeps the value.
        directMessagingEnabled = ((in.readInt() != 0) ? true : false);
        // A null community config written by writeParcelable reads back as null.
        communityConfig = in.readParcelable(CommunityConfigModel.class.getClassLoader());
    }

    public int getSubtitleProfileFieldId() {
        return subtitleProfileFieldId;
    }

    public void setSubtitleProfileFieldId(int subtitleProfileFieldId) {
        this.subtitleProfileFieldId = subtitleProfileFieldId;
    }

    public boolean isDirectMessagingEnabled() {
        return directMessagingEnabled;
    }

    public void setDirectMessagingEnabled(boolean directMessagingEnabled) {
        this.directMessagingEnabled = directMessagingEnabled;
    }

    public CommunityConfigModel getCommunityConfig() {
        return communityConfig;
    }

    public void setCommunityConfig(CommunityConfigModel communityConfig) {
        this.communityConfig = communityConfig;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subtitleProfileFieldId);
        // Must stay paired with the int read in the Parcel constructor. Writing a boolean any
        // other way would shift the read of communityConfig.
        dest.writeInt(directMessagingEnabled ? 1 : 0);
        dest.writeParcelable(communityConfig, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ContactsConfigModel createFromParcel(Parcel source) {
            return new ContactsConfigModel(source);
        }

        @Override
        public ContactsConfigModel[] newArray(int size) {
            return new ContactsConfigModel[size];
        }
    };


}
