/*
 * Holds the app key, stream name, websocket URL and user summary for a broadcast stream, and
 * carries them across Android Parcel boundaries. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must walk the four fields in the same order. The
 * CREATOR rebuilds instances by passing the Parcel to that constructor.
 */
package com.solvoto.devel.model.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.session.UserSummaryModel;

public class BroadcastStreamModel implements Parcelable {

    private String phonerAppKey;
    private String phonerStreamName;
    private String phonerWebsocketUrl;
    private UserSummaryModel user;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position in both methods.
     */
    public BroadcastStreamModel(Parcel in) {
        phonerAppKey = in.readString();
        phonerStreamName = in.readString();
        phonerWebsocketUrl = in.readString();
        // The nested user is read with UserSummaryModel's class loader so that its own CREATOR can
        // be found, and a user written as null comes back as null.
        user = in.readParcelable(UserSummaryModel.class.getClassLoader());
    }

    public String getPhonerAppKey() {
        return phonerAppKey;
    }

    public void setPhonerAppKey(String phonerAppKey) {
        this.phonerAppKey = phonerAppKey;
    }

    public String getPhonerStreamName() {
        return phonerStreamName;
    }

    public void setPhonerStreamName(String phonerStreamName) {
        this.phonerStreamName = phonerStreamName;
    }

    public String getPhonerWebsocketUrl() {
        return phonerWebsocketUrl;
    }

    public void setPhonerWebsocketUrl(String phonerWebsocketUrl) {
        this.phonerWebsocketUrl = phonerWebsocketUrl;
    }

    public UserSummaryModel getUser() {
        return user;
    }

    public void setUser(UserSummaryModel user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phonerAppKey);
        dest.writeString(phonerStreamName);
        dest.writeString(phonerWebsocketUrl);
        dest.writeParcelable(user, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BroadcastStreamModel createFromParcel(Parcel in) {
            return new BroadcastStreamModel(in);
        }

        @Override
        public BroadcastStreamModel[] newArray(int size) {
            return new BroadcastStreamModel[size];
        }
    };

}
