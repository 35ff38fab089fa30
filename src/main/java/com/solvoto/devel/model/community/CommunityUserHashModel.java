package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A community user's id, with the user data and the hash string that comes with it. The server
 * may send only the id; the data is then filled from the locally stored community user.
 */
public class CommunityUserHashModel implements Parcelable {
    private int id;
    private String hash;
    private CommunityUserModel data;

    public CommunityUserHashModel() {
    }

    protected CommunityUserHashModel(Parcel in) {
        id = in.readInt();
        hash = in.readString();
        data = in.readParcelable(CommunityUserModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public CommunityUserModel getData() {
        return data;
    }

    public void setData(CommunityUserModel data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id, hash, then data, the order the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<CommunityUserHashModel> CREATOR = new Creator<CommunityUserHashModel>() {
        @Override
        public CommunityUserHashModel createFromParcel(Parcel in) {
            return new CommunityUserHashModel(in);
        }

        @Override
        public CommunityUserHashModel[] newArray(int size) {
            return new CommunityUserHashModel[size];
        }
    };
}
