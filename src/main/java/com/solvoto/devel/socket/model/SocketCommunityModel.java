/*
 * Parcelable socket message that carries a community id and a topic id after the command name it
 * inherits from SocketCommandModel. writeToParcel writes the command, then both ids, and CREATOR
 * rebuilds the object through the private constructor, which reads them back in that order. The
 * class has no setters, so the ids are filled only by the Parcel constructor here.
 */
package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server update saying the content of a topic in a community changed.
 */
public class SocketCommunityModel extends SocketCommandModel implements Parcelable
{
    /**
     * Android looks this field up by the name CREATOR when unparcelling; createFromParcel hands
     * the parcel to the private constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        public SocketCommunityModel createFromParcel(Parcel source)
        {
            return new SocketCommunityModel(source);
        }

        public SocketCommunityModel[] newArray(int size)
        {
            return new SocketCommunityModel[size];
        }
    };

    /**
     * Both ids stay 0 in an object built with the no-argument constructor.
     */
    private int communityId;
    private int topicId;

    public SocketCommunityModel()
    {
    }

    /**
     * Must mirror writeToParcel: superclass fields, then communityId and topicId.
     */
    private SocketCommunityModel(Parcel source)
    {
        super(source);

        communityId = source.readInt();
        topicId = source.readInt();
    }

    public int getCommunityId()
    {
        return communityId;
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

        // The reads at the constructor must follow this order; both fields are ints, so swapping
        // them would mix up the ids without any error.
        dest.writeInt(communityId);
        dest.writeInt(topicId);
    }
}
