/*
 * Holds a total unread message count and passes it through a Parcel as a single int.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityPreviewMessagesModel implements Parcelable {
    private int totalUnreadMessageCount;

    /**
     * The count starts at 0 and is set only by the Parcel constructor.
     */
    public CommunityPreviewMessagesModel() {
    }

    public CommunityPreviewMessagesModel(Parcel source) {
        totalUnreadMessageCount = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field, so the parceled form is one int that the Parcel constructor
        // reads back.
        dest.writeInt(totalUnreadMessageCount);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CommunityPreviewMessagesModel createFromParcel(Parcel source) {
            return new CommunityPreviewMessagesModel(source);
        }

        @Override
        public CommunityPreviewMessagesModel[] newArray(int size) {
            return new CommunityPreviewMessagesModel[size];
        }
    };
}
