/*
 * Carries one mention in a message as an Android Parcelable: a start offset, a length and the
 * mentioned user. writeToParcel writes the two ints and then the user, and the Parcel constructor
 * reads them in that order. The user goes through writeParcelable, so a null user is kept as null.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user mentioned in a message: where the mention starts in the text, how long it is, and the
 * user.
 */
public class CommunityMessageMentionModel implements Parcelable {
    private int startPosition;
    private int length;
    private CommunityUserHashModel user;

    public CommunityMessageMentionModel() {
    }

    protected CommunityMessageMentionModel(Parcel in) {
        // Both ints are read in write order; swapping these two reads would raise no error but
        // would exchange start and length, so 6 and 5 would become 5 and 6.
        startPosition = in.readInt();
        length = in.readInt();
        user = in.readParcelable(CommunityUserHashModel.class.getClassLoader());
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }

    public CommunityUserHashModel getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startPosition);
        dest.writeInt(length);
        dest.writeParcelable(user, flags);
    }

    public static final Creator<CommunityMessageMentionModel> CREATOR = new Creator<CommunityMessageMentionModel>() {
        @Override
        public CommunityMessageMentionModel createFromParcel(Parcel in) {
            return new CommunityMessageMentionModel(in);
        }

        @Override
        public CommunityMessageMentionModel[] newArray(int size) {
            return new CommunityMessageMentionModel[size];
        }
    };
}
