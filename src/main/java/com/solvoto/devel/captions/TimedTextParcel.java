/*
 * Carries one caption between threads as a Parcel: four ints and the caption's UTF-8 bytes.
 * writeToParcel and the Parcel constructor must keep the same field order: settingType,
 * startTimeType, startTime, dataType, textLength and then the byte array. Otherwise every value
 * read back shifts.
 */
package com.solvoto.devel.captions;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

class TimedTextParcel implements Parcelable {

    TimedTextParcel(int settingType, int startTimeType, int startTime, int dataType, String text) {
        this.settingType = settingType;
        this.startTimeType = startTimeType;
        this.startTime = startTime;
        this.dataType = dataType;
        try {
            // textLength counts bytes, not characters: "é" gives 2.
            this.text = text.getBytes("UTF-8");
            this.textLength = this.text.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.text = null;
            this.textLength = 0;
        }
    }

    // Fields
    int settingType = -1;
    int startTimeType = -1;
    int startTime = -1;
    int dataType = -1;
    int textLength = 0;
    byte[] text;


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(settingType);
        out.writeInt(startTimeType);
        out.writeInt(startTime);
        out.writeInt(dataType);
        out.writeInt(textLength);
        // writeByteArray writes its own length before the bytes, separate from textLength.
        out.writeByteArray(text);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TimedTextParcel createFromParcel(Parcel in) {
            return new TimedTextParcel(in);
        }

        public TimedTextParcel[] newArray(int size) {
            return new TimedTextParcel[size];
        }
    };

    TimedTextParcel(Parcel in) {
        settingType = in.readInt();
        startTimeType = in.readInt();
        startTime = in.readInt();
        dataType = in.readInt();
        textLength = in.readInt();
        // Reads the array back using the length prefix that writeByteArray stored.
        text = in.createByteArray();
    }
}
