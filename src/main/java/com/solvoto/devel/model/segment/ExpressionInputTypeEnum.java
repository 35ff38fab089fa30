package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Input types of a criterion expression. The server sends the type as a number, which Gson maps
 * through the serialized names.
 */
public enum ExpressionInputTypeEnum implements Parcelable {
    @SerializedName("1")
    TEXT,
    @SerializedName("2")
    NUMBER,
    @SerializedName("3")
    NUMBER_RANGE,
    @SerializedName("4")
    BOOLEAN,
    @SerializedName("5")
    DATE,
    @SerializedName("6")
    SINGLE_COMBO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal goes into the parcel.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<ExpressionInputTypeEnum> CREATOR = new Creator<ExpressionInputTypeEnum>() {
        @Override
        public ExpressionInputTypeEnum createFromParcel(Parcel in) {
            return ExpressionInputTypeEnum.values()[in.readInt()];
        }

        @Override
        public ExpressionInputTypeEnum[] newArray(int size) {
            return new ExpressionInputTypeEnum[size];
        }
    };
}
