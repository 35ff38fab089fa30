/*
 * A transcript of timed text in one caption language, with its id and a manual-edit flag, passed
 * between Android components as a Parcel.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.captions.CaptionLanguage;

public class TranscriptModel implements Parcelable
{
    private int             id;
    private CaptionLanguage language;
    private String          timedText;
    private boolean         manuallyEdited;

    public TranscriptModel()
    {

    }

    /**
     * Reads id, language, flag and text in the order writeToParcel writes them. The boolean
     * travels as an int, and any nonzero value reads back as true.
     */
    public TranscriptModel(Parcel parcel)
    {
        id = parcel.readInt();
        language = parcel.readParcelable(CaptionLanguage.class.getClassLoader());
        manuallyEdited = parcel.readInt() != 0;
        timedText = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeParcelable(language, flags);
        // The flag is stored as 1 for true and 0 for false, which matches the != 0 check in the
        // constructor.
        dest.writeInt(manuallyEdited ? 1 : 0);
        dest.writeString(timedText);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public TranscriptModel createFromParcel(Parcel in)
        {
            return new TranscriptModel(in);
        }

        public TranscriptModel[] newArray(int size)
        {
            return new TranscriptModel[size];
        }
    };
}
