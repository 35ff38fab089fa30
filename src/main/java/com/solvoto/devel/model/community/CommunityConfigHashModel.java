/*
 * Carries a community config and its hash string as an Android Parcelable, and lets both be
 * replaced through setters. writeToParcel writes the hash and then the config, which the Parcel
 * constructor reads back with the config class's loader; a null config is written as a null marker
 * and comes back as null.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a community config with the hash string that comes with it.
 */
public class CommunityConfigHashModel implements Parcelable {
    private String hash;
    private CommunityConfigModel data;

    public CommunityConfigHashModel() {
    }

    protected CommunityConfigHashModel(Parcel in) {
        hash = in.readString();
        // readParcelable needs the loader to resolve the class name that writeParcelable stored
        // for the config.
        data = in.readParcelable(CommunityConfigModel.class.getClassLoader());
    }

    public CommunityConfigModel getData() {
        return data;
    }

    public void setData(CommunityConfigModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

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

    public static final Creator<CommunityConfigHashModel> CREATOR = new Creator<CommunityConfigHashModel>() {
        @Override
        public CommunityConfigHashModel createFromParcel(Parcel in) {
            return new CommunityConfigHashModel(in);
        }

        @Override
        public CommunityConfigHashModel[] newArray(int size) {
            return new CommunityConfigHashModel[size];
        }
    };
}
