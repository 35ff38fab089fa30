package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media message: sent to subscribe to a media item's encoding, and received when that media item
 * is updated.
 */
public class SocketMediaModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketMediaModel createFromParcel(Parcel source)
        {
            return new SocketMediaModel(source);
        }

        public SocketMediaModel[] newArray(int size)
        {
            return new SocketMediaModel[size];
        }
    };

    private int mediaId;

    public SocketMediaModel()
    {
    }

    /**
     * Must mirror writeToParcel: superclass fields, then mediaId.
     */
    private SocketMediaModel(Parcel source)
    {
        super(source);

        mediaId = source.readInt();
    }

    public int getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(int mediaId)
    {
        this.mediaId = mediaId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeInt(mediaId);
    }
}
