package com.solvoto.devel.captions;

import android.os.Parcel;

import java.io.UnsupportedEncodingException;

/**
 * A caption to show, read from the parcel that MediaPlayerCaptions fills through TimedTextParcel:
 * setting type, start time type, start time, data type, text length, then the text as UTF-8 bytes.
 */
public class TimedText {

    private String text;

    /**
     * The parcel still stands at the end of what was written, so reading starts from position 0.
     * Only the text is kept; the five ints before it are skipped.
     */
    public TimedText(Parcel parcel) {
        parcel.setDataPosition(0);
        for (int i = 0; i < 5; i++) {
            parcel.readInt();
        }
        byte[] bytes = parcel.createByteArray();
        if (bytes != null) {
            try {
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                text = null;
            }
        }
    }

    public String getText() {
        return text;
    }
}
