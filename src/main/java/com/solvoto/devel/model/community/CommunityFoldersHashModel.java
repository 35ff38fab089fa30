/*
 * Carries a community's folder listing and its hash string as an Android Parcelable, both
 * replaceable through setters. The Parcel constructor reads the hash and then the folders with the
 * folders class's loader, matching writeToParcel; a null folders value is written as a null marker
 * and read back as null.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a community's folders and topics with the hash string that comes with them.
 */
public class CommunityFoldersHashModel implements Parcelable {
    private String hash;
    private CommunityFoldersModel data;

    public CommunityFoldersHashModel() {
    }

    protected CommunityFoldersHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(CommunityFoldersModel.class.getClassLoader());
    }

    public CommunityFoldersModel getData() {
        return data;
    }

    public void setData(CommunityFoldersModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Hash and data are set independently; nothing here checks that they still belong together.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hash first, then data, the order the Parcel constructor reads.
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<CommunityFoldersHashModel> CREATOR = new Creator<CommunityFoldersHashModel>() {
        @Override
        public CommunityFoldersHashModel createFromParcel(Parcel in) {
            return new CommunityFoldersHashModel(in);
        }

        @Override
        public CommunityFoldersHashModel[] newArray(int size) {
            return new CommunityFoldersHashModel[size];
        }
    };
}
