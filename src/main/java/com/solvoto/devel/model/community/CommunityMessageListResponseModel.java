/*
 * Carries one page of community messages and whether more follow. It moves through a Parcel as a
 * flag followed by an untyped list.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunityMessageListResponseModel implements Parcelable {
    private boolean hasMore;
    private List<CommunityMessageModel> messages;

    public CommunityMessageListResponseModel() {
    }

    private CommunityMessageListResponseModel(Parcel source) {
        hasMore = source.readInt() != 0;

        // readList fills the given list, so the list is created first; each element's class is
        // read from the Parcel and loaded with this class loader.
        messages = new ArrayList<>();
        source.readList(messages, CommunityMessageModel.class.getClassLoader());
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<CommunityMessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<CommunityMessageModel> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore ? 1 : 0);
        // writeList stores each element with a type tag, which takes more space than
        // writeTypedList but lets readList rebuild elements without a fixed CREATOR.
        dest.writeList(messages);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CommunityMessageListResponseModel createFromParcel(Parcel source) {
            return new CommunityMessageListResponseModel(source);
        }

        @Override
        public CommunityMessageListResponseModel[] newArray(int size) {
            return new CommunityMessageListResponseModel[size];
        }
    };
}
