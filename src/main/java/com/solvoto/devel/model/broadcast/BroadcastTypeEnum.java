/*
 * Lists the broadcast kinds and gives each one a numeric id that Gson and findById use, but
 * parcels each constant by its ordinal rather than by its id.
 */
package com.solvoto.devel.model.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum BroadcastTypeEnum implements Parcelable {

    @SerializedName("1")
    LIVE_STREAM(1, "LIVE_STREAM"),
    @SerializedName("2")
    VIDEO_CALL(2, "VIDEO_CALL");

    private int id;
    private String label;

    private BroadcastTypeEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * An unknown id falls back to LIVE_STREAM instead of null, so findById(7) returns LIVE_STREAM.
     */
    public static BroadcastTypeEnum findById(int id) {
        for (BroadcastTypeEnum bte : BroadcastTypeEnum.values()) {
            if (bte.getId() == id) {
                return bte;
            }
        }
        return LIVE_STREAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, not the id: VIDEO_CALL goes out as 1 although its id is 2, so
        // reordering the constants changes what earlier parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<BroadcastTypeEnum> CREATOR = new Creator<BroadcastTypeEnum>() {
        @Override
        public BroadcastTypeEnum createFromParcel(Parcel in) {
            return BroadcastTypeEnum.values()[in.readInt()];
        }

        @Override
        public BroadcastTypeEnum[] newArray(int size) {
            return new BroadcastTypeEnum[size];
        }
    };

}
