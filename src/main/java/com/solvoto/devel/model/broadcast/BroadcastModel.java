/*
 * Carries a broadcast as an Android Parcelable: id, type, stream list, target stream and viewer
 * count. writeToParcel and the Parcel constructor handle these five fields in the same order, and
 * the two must stay in step. The streams use writeList and readList, which store each element's
 * class, unlike the typed lists elsewhere. The type and target stream use writeParcelable, so
 * either may be null.
 */
package com.solvoto.devel.model.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast of a book, a live stream or a video call: its streams, the stream a new publisher
 * sends to (targetStream) and how many distinct viewers it has had.
 */
public class BroadcastModel implements Parcelable {

    private int id;
    private BroadcastTypeEnum typeId;
    private List<BroadcastStreamModel> streams;
    private BroadcastStreamModel targetStream;
    private int uniqueViewerCount;

    public BroadcastModel() {
    }

    protected BroadcastModel(Parcel in) {
        id = in.readInt();
        typeId = in.readParcelable(BroadcastTypeEnum.class.getClassLoader());
        // A fresh list, so streams is never null after unparcelling.
        streams = new ArrayList<>();
        // readList appends to the given list, and the class loader lets it find the stored class
        // of each stream.
        in.readList(streams, BroadcastStreamModel.class.getClassLoader());
        targetStream = in.readParcelable(BroadcastStreamModel.class.getClassLoader());
        uniqueViewerCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public BroadcastTypeEnum getTypeId() {
        return typeId;
    }

    public List<BroadcastStreamModel> getStreams() {
        return streams;
    }

    public BroadcastStreamModel getTargetStream() {
        return targetStream;
    }

    public int getUniqueViewerCount() {
        return uniqueViewerCount;
    }

    /**
     * The only setter here; uniqueViewerCount can change after construction while the other fields
     * keep their received values.
     */
    public void setUniqueViewerCount(int uniqueViewerCount) {
        this.uniqueViewerCount = uniqueViewerCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(typeId, flags);
        dest.writeList(streams);
        dest.writeParcelable(targetStream, flags);
        dest.writeInt(uniqueViewerCount);
    }

    public static final Creator<BroadcastModel> CREATOR = new Creator<BroadcastModel>() {
        @Override
        public BroadcastModel createFromParcel(Parcel in) {
            return new BroadcastModel(in);
        }

        @Override
        public BroadcastModel[] newArray(int size) {
            return new BroadcastModel[size];
        }
    };
}
