/*
 * Parcelable socket message holding one topic id after the inherited command name. writeToParcel
 * writes the command, then topicId, and CREATOR rebuilds the object through the private
 * constructor, which reads them in that order.
 */
package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server update saying the members of a community topic changed.
 */
public class SocketTopicModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketTopicModel createFromParcel(Parcel source)
        {
            return new SocketTopicModel(source);
        }

        public SocketTopicModel[] newArray(int size)
        {
            return new SocketTopicModel[size];
        }
    };

    /**
     * Stays 0 in an object built with the no-argument constructor.
     */
    private int topicId;

    public SocketTopicModel()
    {
    }

    /**
     * Must mirror writeToParcel: superclass fields, then topicId.
     */
    private SocketTopicModel(Parcel source)
    {
        super(source);

        topicId = source.readInt();
    }

    public int getTopicId()
    {
        return topicId;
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

        // A new field must be written after topicId and read after it in the Parcel constructor.
        dest.writeInt(topicId);
    }
}
