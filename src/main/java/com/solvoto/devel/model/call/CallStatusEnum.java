/*
 * Enumerates the call states with numeric ids that Gson and findById use, and parcels each
 * constant by its ordinal, so the Parcel form is always one less than the id.
 */
package com.solvoto.devel.model.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum CallStatusEnum implements Parcelable {

    @SerializedName("1")
    PENDING(1, "PENDING"),
    @SerializedName("2")
    WAITING(2, "WAITING"),
    @SerializedName("3")
    ACTIVE(3, "ACTIVE"),
    @SerializedName("4")
    CANCELLED(4, "CANCELLED"),
    @SerializedName("5")
    DECLINED(5, "DECLINED"),
    @SerializedName("6")
    ENDED(6, "ENDED");

    private int id;
    private String label;

    private CallStatusEnum(int id, String label) {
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
     * Returns null for an id that has no constant, for example findById(0) or findById(7), so
     * callers must check for null.
     */
    public static CallStatusEnum findById(int id) {
        for (CallStatusEnum cse : CallStatusEnum.values()) {
            if (cse.getId() == id) {
                return cse;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ACTIVE, whose id is 3, is written as ordinal 2, so inserting or reordering constants
        // shifts what earlier parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<CallStatusEnum> CREATOR = new Creator<CallStatusEnum>() {
        @Override
        public CallStatusEnum createFromParcel(Parcel in) {
            // Indexes values() directly, so an int outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException.
            return CallStatusEnum.values()[in.readInt()];
        }

        @Override
        public CallStatusEnum[] newArray(int size) {
            return new CallStatusEnum[size];
        }
    };

}
