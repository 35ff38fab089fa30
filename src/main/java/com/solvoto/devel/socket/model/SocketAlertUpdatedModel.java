/*
 * Holds a server alert-count message: the command inherited from SocketCommandModel plus unseen
 * message and event counts, either of which may be absent. It parcels the base fields first and
 * then the two counts, and the Parcel constructor reads them back in that exact order, so any new
 * field must be added at the same position in both.
 */
package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocketAlertUpdatedModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketAlertUpdatedModel createFromParcel(Parcel source)
        {
            return new SocketAlertUpdatedModel(source);
        }

        public SocketAlertUpdatedModel[] newArray(int size)
        {
            return new SocketAlertUpdatedModel[size];
        }
    };

    /**
     * Boxed so that a message without a count yields null, which WebSocketClient treats as no
     * change.
     */
    private Integer unseenMessageAlertCount;
    private Integer unseenEventAlertCount;

    public SocketAlertUpdatedModel()
    {
    }

    private SocketAlertUpdatedModel(Parcel source)
    {
        super(source);

        // readValue pairs with writeValue, which records a null marker, so null counts survive the
        // round trip.
        unseenMessageAlertCount = (Integer) source.readValue(Integer.class.getClassLoader());
        unseenEventAlertCount = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    public Integer getUnseenMessageAlertCount()
    {
        return unseenMessageAlertCount;
    }

    public void setUnseenMessageAlertCount(Integer unseenMessageAlertCount)
    {
        this.unseenMessageAlertCount = unseenMessageAlertCount;
    }

    public Integer getUnseenEventAlertCount()
    {
        return unseenEventAlertCount;
    }

    public void setUnseenEventAlertCount(Integer unseenEventAlertCount)
    {
        this.unseenEventAlertCount = unseenEventAlertCount;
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

        dest.writeValue(unseenMessageAlertCount);
        dest.writeValue(unseenEventAlertCount);
    }
}
