package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a hash string with the live stream config data, as the server sends them ("hash" and "data"). The
 * parcel order is hash, then data; a null data is read back as null.
 */
public class LiveStreamConfigHashModel implements Parcelable {
    private String hash;
    private LiveStreamConfigModel data;

    public LiveStreamConfigHashModel() {
    }

    protected LiveStreamConfigHashModel(Parcel in) {
        hash = in.readString();
        data = in.readParcelable(LiveStreamConfigModel.class.getClassLoader());
    }

    public LiveStreamConfigModel getData() {
        return data;
    }

    public void setData(LiveStreamConfigModel data) {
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
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<LiveStreamConfigHashModel> CREATOR = new Creator<LiveStreamConfigHashModel>() {
        @Override
        public LiveStreamConfigHashModel createFromParcel(Parcel in) {
            return new LiveStreamConfigHashModel(in);
        }

        @Override
        public LiveStreamConfigHashModel[] newArray(int size) {
            return new LiveStreamConfigHashModel[size];
        }
    };
}
