package com.solvoto.devel.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.LiveStreamConfigHashModel;

/**
 * Book message: sent to subscribe to or unsubscribe from a book (or its alerts), and received when
 * the book is updated, carrying its live stream config.
 */
public class SocketBookModel extends SocketCommandModel implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public SocketBookModel createFromParcel(Parcel source)
        {
            return new SocketBookModel(source);
        }

        public SocketBookModel[] newArray(int size)
        {
            return new SocketBookModel[size];
        }
    };

    private int bookId;
    private LiveStreamConfigHashModel liveStreamConfig;

    public SocketBookModel()
    {
    }

    /**
     * Must mirror writeToParcel: superclass fields, then bookId, then liveStreamConfig.
     */
    private SocketBookModel(Parcel source)
    {
        super(source);

        bookId = source.readInt();

        liveStreamConfig = source.readParcelable(LiveStreamConfigHashModel.class.getClassLoader());
    }

    public int getBookId()
    {
        return bookId;
    }

    public void setBookId(int bookId)
    {
        this.bookId = bookId;
    }

    public LiveStreamConfigHashModel getLiveStreamConfig()
    {
        return liveStreamConfig;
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

        dest.writeParcelable(liveStreamConfig, flags);
    }
}
