/*
 * Carries a broadcast update for one book: the inherited command, the book id, and the broadcast
 * and call models parsed from server JSON. Parceling writes the base fields, then bookId, then
 * broadcast and call, and the private Parcel constructor used by CREATOR reads them back in that
 * same order.
 */
package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.broadcast.BroadcastModel;
import com.solvoto.devel.model.call.CallModel;

public class SocketBroadcastModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketBroadcastModel createFromParcel(Parcel source)
        {
            return new SocketBroadcastModel(source);
        }

        public SocketBroadcastModel[] newArray(int size)
        {
            return new SocketBroadcastModel[size];
        }
    };

    /**
     * Stays 0 when the JSON carries no book id, since Gson leaves the field at its default.
     */
    private int bookId;
    private BroadcastModel broadcast;
    private CallModel call;

    public SocketBroadcastModel()
    {
    }

    private SocketBroadcastModel(Parcel source)
    {
        super(source);

        bookId = source.readInt();

        // The order must match writeToParcel, and a null broadcast or call written with
        // writeParcelable comes back as null.
        broadcast = source.readParcelable(BroadcastModel.class.getClassLoader());
        call = source.readParcelable(CallModel.class.getClassLoader());
    }

    public int getBookId()
    {
        return bookId;
    }

    public void setBookId(int bookId)
    {
        this.bookId = bookId;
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

        dest.writeInt(bookId);

        dest.writeParcelable(broadcast, flags);
        dest.writeParcelable(call, flags);
    }

    public BroadcastModel getBroadcast()
    {
        return broadcast;
    }

    public void setBroadcast(BroadcastModel broadcast)
    {
        this.broadcast = broadcast;
    }

    public CallModel getCall()
    {
        return call;
    }

    public void setCall(CallModel call)
    {
        this.call = call;
    }
}
