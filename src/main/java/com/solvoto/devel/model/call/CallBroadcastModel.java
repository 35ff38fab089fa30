/*
 * Bundles a book id, broadcast, call and host flag so they can cross Parcel boundaries, and is
 * built either from a socket payload or from a call the app already holds. Each constructor fills
 * only some of the fields: the socket one leaves the host flag null, and the call one leaves the
 * broadcast null. writeToParcel and the private Parcel constructor share one field order.
 */
package com.solvoto.devel.model.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.broadcast.BroadcastModel;
import com.solvoto.devel.socket.model.SocketBroadcastModel;

public class CallBroadcastModel implements Parcelable {

    private int bookId;
    private BroadcastModel broadcast;
    private CallModel call;
    private Boolean isHostUser;

    /**
     * Copies the book id, broadcast and call from the socket model, and isHostUser stays null
     * until setHostUser is called.
     */
    public CallBroadcastModel(SocketBroadcastModel socketBroadcastModel) {
        this.bookId = socketBroadcastModel.getBookId();
        this.broadcast = socketBroadcastModel.getBroadcast();
        this.call = socketBroadcastModel.getCall();
    }

    /**
     * The primitive host flag is boxed into the Boolean field, and broadcast is left null.
     */
    public CallBroadcastModel(CallModel call, int bookId, boolean isHostUser) {
        this.bookId = bookId;
        this.call = call;
        this.isHostUser = isHostUser;
    }

    /**
     * Reads the book id, broadcast, call and host flag in the same order writeToParcel writes them.
     */
    private CallBroadcastModel(Parcel in) {
        bookId = in.readInt();
        broadcast = in.readParcelable(BroadcastModel.class.getClassLoader());
        call = in.readParcelable(CallModel.class.getClassLoader());
        isHostUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookId);
        dest.writeParcelable(broadcast, flags);
        dest.writeParcelable(call, flags);
        // writeValue keeps a null host flag distinct from false, which matches the readValue cast
        // in the Parcel constructor.
        dest.writeValue(isHostUser);
    }

    public BroadcastModel getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(BroadcastModel broadcast) {
        this.broadcast = broadcast;
    }

    public CallModel getCall() {
        return call;
    }

    public void setCall(CallModel call) {
        this.call = call;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CallBroadcastModel createFromParcel(Parcel in) {
            return new CallBroadcastModel(in);
        }

        @Override
        public CallBroadcastModel[] newArray(int size) {
            return new CallBroadcastModel[size];
        }
    };

    /**
     * Can return null, for example after the socket constructor, so any caller that unboxes it
     * must check for null first.
     */
    public Boolean isHostUser() {
        return isHostUser;
    }

    public void setHostUser(Boolean hostUser) {
        isHostUser = hostUser;
    }

}
